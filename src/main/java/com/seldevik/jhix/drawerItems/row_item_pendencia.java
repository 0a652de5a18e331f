/*
 * Adapter that shows pending items as list rows. getView inflates the swipe row layout, fills the
 * description, observation and status-description text, and picks a status icon from the numeric
 * ID_STATUS. Rows slide in from below or from above depending on whether the position is past the
 * last one drawn, which is tracked in a field shared by all getView calls.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;

import java.util.ArrayList;

public class row_item_pendencia extends ArrayAdapter<Atividade_Indicador_Pendencia> implements View.OnClickListener{

    Context mContext;

    private static class ViewHolder {
        TextView DC_PENDENCIA;
        TextView DC_OBSERVACAO;
        TextView ID_STATUS;
        ImageView IMG_STATUS;
    }

    private int lastPosition = -1;

    public row_item_pendencia(ArrayList<Atividade_Indicador_Pendencia> data, Context context) {
        super(context, R.layout.row_item_pendencia_swipe, data);
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {



    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Atividade_Indicador_Pendencia dataModel = getItem(position);

        final ViewHolder viewHolder;
        viewHolder = new ViewHolder();

        final View result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each call inflates a new row from the layout and builds a fresh holder, whatever
        // convertView holds.
        final View convertView1 = inflater.inflate(R.layout.row_item_pendencia_swipe, parent, false);
        viewHolder.IMG_STATUS = (ImageView) convertView1.findViewById(R.id.IMG_STATUS);
        viewHolder.DC_PENDENCIA = (TextView) convertView1.findViewById(R.id.DC_PENDENCIA);
        viewHolder.DC_OBSERVACAO = (TextView) convertView1.findViewById(R.id.DC_OBSERVACAO);
        viewHolder.ID_STATUS = (TextView) convertView1.findViewById(R.id.ID_STATUS);

        result=convertView1;

        convertView1.setTag(viewHolder);

        // With lastPosition at 2, drawing position 3 plays up_from_bottom, and then drawing 1
        // plays down_from_top; because lastPosition starts at -1, row 0 comes from below.
        result.startAnimation(AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        viewHolder.DC_PENDENCIA.setText(dataModel.DC_PENDENCIA);
        viewHolder.DC_OBSERVACAO.setText(dataModel.DC_OBSERVACAO);
        viewHolder.ID_STATUS.setText(dataModel.getID_STATUS_DESC());
        // status starts at 3, so a null or non-numeric ID_STATUS fails to parse, the exception is
        // swallowed and the success icon shows. "0" or "1" shows edit_file, "2" shows question and
        // "4" shows success.
        int status = 3;
        try{
            status = Integer.parseInt(dataModel.ID_STATUS);
        }catch (Exception ex){

        }
        if(status < 2) {
            viewHolder.IMG_STATUS.setImageResource(R.drawable.edit_file);

        }
        else {
            if(status == 2) {
                viewHolder.IMG_STATUS.setImageResource(R.drawable.question);
            }
            else
            {
                viewHolder.IMG_STATUS.setImageResource(R.drawable.success);
            }

        }
        viewHolder.DC_PENDENCIA.setTag(position);
        return convertView1;
    }
}

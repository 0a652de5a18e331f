package com.seldevik.jhix.plano_acao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;

import java.util.ArrayList;

/**
 * Custom Adapter for the activities Listview
 */
public class row_atividade_pda_list extends ArrayAdapter<Atividade> implements View.OnClickListener {


    private int lastPosition = -1;   //Reference to last row position in listview
    Context mContext;               //Reference to Application Context

    /**
     * Private class to store the reference of the views
     * present in the row of the listview
     */
    private static class ViewHolder {
        ImageView CD_ATIVIDADE;
        TextView DC_ATIVIDADE;
        TextView DC_NOME_AUDITADA;
        TextView ID_STATUS;
    }

    /**
     * Converts the arraylist to adapter
     * @param data
     * @param context
     */
    public row_atividade_pda_list(ArrayList<Atividade> data, Context context) {
        super(context, R.layout.row_item_atividade_pda, data);
        this.mContext = context;
    }

    /**
     * Listener on Click of the row status icon; no action is taken
     * @param v
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Method to return the view for each row to the listview
     * The row view is than added to the main listview
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        Atividade dataModel = getItem(position);
        // A new row view is inflated on every call
        final row_atividade_pda_list.ViewHolder viewHolder = new row_atividade_pda_list.ViewHolder();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is never used, so the ViewHolder tag
        // set below is written but not read back in this method.
        final View result = inflater.inflate(R.layout.row_item_atividade_pda, parent, false);
        //Find and set all the required views ids to the viewHolder object
        viewHolder.CD_ATIVIDADE = (ImageView) result.findViewById(R.id.CD_ATIVIDADE);
        viewHolder.DC_ATIVIDADE = (TextView) result.findViewById(R.id.DC_ATIVIDADE);
        viewHolder.DC_NOME_AUDITADA = (TextView) result.findViewById(R.id.DC_NOME_AUDITADA);
        viewHolder.ID_STATUS = (TextView) result.findViewById(R.id.ID_STATUS);

        result.setTag(viewHolder);

        //Animation on the listview
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        int Status = 0;
        viewHolder.DC_ATIVIDADE.setText(dataModel.DC_ATIVIDADE);
        viewHolder.DC_NOME_AUDITADA.setText(dataModel.DC_NOME_AUDITADA);
        viewHolder.ID_STATUS.setText(dataModel.getID_STATUS_DESC());
        try {
            // A null or non-numeric ID_STATUS throws here and falls back to 3, so that row shows
            // the success icon.
            Status = Integer.parseInt(dataModel.ID_STATUS);
        }
        catch (Exception ex)
        {
            Status = 3;
        }

        // Icons by status: negative or 1 gives edit_file, 0 gives warning, 2 gives question, and 3
        // or more gives success.
        if(Status<0) {
            viewHolder.CD_ATIVIDADE.setImageResource(R.drawable.edit_file);
        } else if(Status==0) {
            viewHolder.CD_ATIVIDADE.setImageResource(R.drawable.warning);
        } else if(Status==1) {
            viewHolder.CD_ATIVIDADE.setImageResource(R.drawable.edit_file);
        } else if(Status==2) {
            viewHolder.CD_ATIVIDADE.setImageResource(R.drawable.question);
        } else {
            viewHolder.CD_ATIVIDADE.setImageResource(R.drawable.success);
        }

        viewHolder.CD_ATIVIDADE.setOnClickListener(this);
        // The icon's tag carries the row position for the click listener.
        viewHolder.CD_ATIVIDADE.setTag(position);

        // Return the completed view to render on screen
        return result;

    }
}

/*
 * Lists Atividade_Indicador rows with the description, a label and value chosen by mType, and a
 * status icon. The icon depends first on whether the indicator is collected, then on whether it is
 * mandatory. For mandatory uncollected rows, the activity status decides between warning and fail.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Indicador_ID;

import java.util.ArrayList;

public class row_item_indicador_res extends ArrayAdapter<Atividade_Indicador> implements View.OnClickListener{

     private ArrayList<Atividade_Indicador> dataSet;
    Context mContext;

    /**
     * Values other than 0 or 1 leave the label and value texts as inflated, or as a recycled view
     * left them.
     */
    int mType; // 0: valor auditado | 1: status
     /**
      * Parsed as an integer only for mandatory uncollected rows.
      */
     String ID_STATUS_ATIVIDADE;

    // View lookup cache
    private static class ViewHolder {

        /**
         * getView looks up only DC_INDICADOR, ID_STATUS, LBL_STATUS and IMG_STATUS; the other
         * fields stay null.
         */
        TextView

                DC_INDICADOR,
                CD_EMPRESA,
                CD_ATIVIDADE,
                CD_CLASSE,
                CD_INDICADOR,
                CD_INDICADOR_ORDER,
                CD_CLASSE_ORDER,
                DC_CLASSE,
                CD_ID_INDICADOR,
                CD_ID_INDICADOR_ITEM,
                ID_TIPO,
                DC_CONCEITO,
                VL_AUDITADO,
                DC_OBSERVACAO,
                LBL_STATUS,
                ID_STATUS;

        ImageView IMG_STATUS;

    }

    public row_item_indicador_res(ArrayList<Atividade_Indicador>  data, Context context, int type, String ID_STATUS_ATIVIDADE) {
        super(context, R.layout.row_item_indicador_res, data);
        this.dataSet = data;
        this.mContext=context;
        this.mType=type;
        this.ID_STATUS_ATIVIDADE=ID_STATUS_ATIVIDADE;
    }

    @Override
    public void onClick(View v) {

    }



    private int lastPosition = -1;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        final Atividade_Indicador atividade_indicador =   getItem(position);

        final Indicador_ID ID_STATUS_obj =  new Indicador_ID();

        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;
        int status;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.row_item_indicador_res, parent, false);

            viewHolder.DC_INDICADOR = (TextView) convertView.findViewById(R.id.DC_INDICADOR);
            viewHolder.ID_STATUS = (TextView) convertView.findViewById(R.id.ID_STATUS);
            viewHolder.IMG_STATUS = (ImageView) convertView.findViewById(R.id.IMG_STATUS);
            viewHolder.LBL_STATUS = (TextView) convertView.findViewById(R.id.LBL_STATUS);

           result=convertView;

            convertView.setTag(viewHolder);
        } else {
                 viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
        }

        lastPosition = position;


        viewHolder.DC_INDICADOR.setText(atividade_indicador.DC_INDICADOR);

        if (mType==0){
            viewHolder.LBL_STATUS.setText("R: ");
            viewHolder.ID_STATUS.setText(atividade_indicador.VL_AUDITADO);
        }

        if (mType==1){
            viewHolder.LBL_STATUS.setText("Status: ");
            viewHolder.ID_STATUS.setText(atividade_indicador.getID_STATUS_DESC());
        }





        // Collected is checked first, so a row with ID_STATUS "C" and ID_OBRIGATORIO "S" gets
        // success, not warning.
        if (atividade_indicador.ID_STATUS.equals("C")){
            status=1;
        }else if(atividade_indicador.ID_OBRIGATORIO.equals("S")){
            status=2;
        }else {
            status=3;
        }

        switch (status) {
            case 1:
                viewHolder.IMG_STATUS.setImageResource(R.drawable.success);
                break;
            case 2:
                viewHolder.IMG_STATUS.setImageResource(R.drawable.warning);

                // With activity status "2" or higher a mandatory uncollected row shows fail; with
                // "1" it keeps warning.
                if (Integer.parseInt(ID_STATUS_ATIVIDADE)>=2){
                    viewHolder.IMG_STATUS.setImageResource(R.drawable.fail);
                }

                break;
            case 3:
                viewHolder.IMG_STATUS.setImageResource(R.drawable.question);
                break;
        }

        viewHolder.LBL_STATUS.setTag(Integer.valueOf(position));

        // Return the completed view to render on screen
        return result;

    }
}

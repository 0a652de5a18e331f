/*
 * Adapts a list of Atividade records to rows built from row_item_atividade, showing the activity
 * description, the address, the status text and a status icon. getView inflates a fresh row on
 * every call, animates it according to scroll direction, and stores the row position in the icon's
 * tag. The adapter itself is the icon's click listener: onClick reads that tag back, fetches the
 * record, and shows a Snackbar with the address whose action opens a maps URL built from the
 * record's latitude and longitude.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class row_atividade_list extends ArrayAdapter<Atividade> implements View.OnClickListener{

    private ArrayList<Atividade> dataSet;
    Context mContext;
    // View lookup cache
    private static class ViewHolder {
        TextView DC_ATIVIDADE;
        TextView CD_EMPRESA;
        TextView CD_PESSOA_AUDITADA;
        TextView CD_PESSOA_AUDITOR;
        TextView DT_INCLUSAO;
        TextView DT_REJEICAO;
        TextView DC_UF;
        TextView ID_RUBRICA;
        TextView DT_DIRECIONADO;
        TextView DC_NOME_AUDITADA;
        TextView ID_STATUS;
        TextView DC_ENDERECO;
        TextView DC_CIDADE;
        TextView DT_EXECUCAO;
        TextView DC_BAIRRO;
        TextView DC_TELEFONE;
        TextView DC_OBSERVACAO;
        TextView ID_CICLICA;
        TextView DC_LATITUDE;
        TextView DC_LONGITUDE;
        ImageView CD_ATIVIDADE;
    }

    public row_atividade_list(ArrayList<Atividade> data, Context context) {
        super(context, R.layout.row_item_atividade, data);
        this.dataSet = data;
        this.mContext=context;

    }

    /**
     * Position of the last row built; getView compares the next position with it to pick the
     * animation, so the result depends on the order in which rows are requested.
     */
    private int lastPosition = -1;

    @Override
    public void onClick(View v) {

        // The tag is the row position that getView sets on the icon when it attaches this
        // listener.
        int position=(Integer) v.getTag();
        Object object= getItem(position);
        final Atividade DataModelAtividade=(Atividade)object;




        switch (v.getId())
        {
            case R.id.CD_ATIVIDADE_AUDITORIA:

                Snackbar.make(v, DataModelAtividade.DC_ENDERECO+ "\nBairro: "+DataModelAtividade.DC_BAIRRO , Snackbar.LENGTH_LONG)
                        .setAction("Abrir Mapa", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The destination is the record's latitude and longitude joined by
                                // a comma; ACTION_VIEW hands the resulting URL to whatever app
                                // handles it.
                                String geoUri = "http://maps.google.com/maps?daddr=" + DataModelAtividade.DC_LATITUDE + "," + DataModelAtividade.DC_LONGITUDE;
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(geoUri));
                                getContext().startActivity(intent);


                            }
                        }).show();
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Atividade DataModel = getItem(position);
        // A new row view is inflated on every call
        ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag

        LayoutInflater inflater = LayoutInflater.from(getContext());

        final View result = inflater.inflate(R.layout.row_item_atividade, parent, false);
        viewHolder.DC_ATIVIDADE = result.findViewById(R.id.DC_ATIVIDADE);
        // The address is shown in the view with id DC_UNIDADE_AUDITORIA.
        viewHolder.DC_ENDERECO = result.findViewById(R.id.DC_UNIDADE_AUDITORIA);
        viewHolder.ID_STATUS = result.findViewById(R.id.ID_STATUS);
        viewHolder.CD_ATIVIDADE = result.findViewById(R.id.CD_ATIVIDADE_AUDITORIA);

        result.setTag(viewHolder);

        // A row with a higher position than the previous one, as when scrolling down, slides up
        // from the bottom; otherwise it slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.DC_ATIVIDADE.setText(DataModel.DC_ATIVIDADE);
        viewHolder.DC_ENDERECO.setText(DataModel.DC_ENDERECO);
        viewHolder.ID_STATUS.setText(DataModel.getID_STATUS_DESC());

        int iconId=0;

        // If parsing throws for any reason, the status stays 3, so null or "x" shows the success
        // icon.
        int ID_STATUS=3;
        try {ID_STATUS=Integer.parseInt(DataModel.ID_STATUS);} catch(Exception e) {};



        // Status 1 gives edit_file, 2 gives question, 3 or more gives success, and 0 or any
        // negative number gives warning.
        if (ID_STATUS==1)
            iconId=R.drawable.edit_file;
        else if (ID_STATUS==2)
            iconId=R.drawable.question;
        else if (ID_STATUS>=3)
            iconId=R.drawable.success;
        else iconId=R.drawable.warning;

        viewHolder.CD_ATIVIDADE.setImageResource(iconId);
        viewHolder.CD_ATIVIDADE.setOnClickListener(this);
        // Stores the position that onClick reads back to find the record.
        viewHolder.CD_ATIVIDADE.setTag(position);


        // Return the completed view to render on screen
        return result;
    }
}

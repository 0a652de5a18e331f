/*
 * Lists Atividade_Doc image documents, taking each row's bitmap from a separate list at the same
 * position. Each row also gets its indicator description and consolidated audited value from
 * Atividade_Indicador. Two icons act on the row's file. One resends it to the server, after a
 * confirmation dialog, through a background task; it is shown only when the status is above 2. The
 * other copies the file to the external Pictures directory.
 */
package com.seldevik.jhix.drawerItems;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Objects;

public class row_item_atividade_img extends ArrayAdapter<Atividade_Doc> implements View.OnClickListener{


    /**
     * Must align with the data list by position and be at least as long; a null entry shows no
     * image.
     */
    private ArrayList<Bitmap> resultListBitmap;


    /**
     * Parsed as an integer on every getView, so it must be numeric.
     */
    String ID_STATUS;

    /**
     * row_item_atividade_img - Constructor
     * @param data
     * @param context
     * @param resultListBitmap - array com a lista de Bitmaps do resultados
     * @param ID_STATUS
     */
    public row_item_atividade_img(ArrayList<Atividade_Doc> data, Context context, ArrayList<Bitmap> resultListBitmap, String ID_STATUS) {
        super(context, R.layout.row_item_atividade_img, data);
        this.ctx = context;
         this.resultListBitmap = resultListBitmap;
        this.ID_STATUS = ID_STATUS;
    }

    // position
    private int lastPosition = -1;

    private Context ctx;

    private static class ViewHolder {
        TextView DC_INDICADOR, CD_ITEM, VL_AUDITADO;
        ImageView IMG_FILE, ivUploadToServer, ivCopyToGallery;
        String filepath;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Atividade_Doc object = getItem(position);

        final Atividade_Doc object_temp = getItem(position);

        // This lookup runs on every getView, even for signature rows (CD_INDICADOR "0") whose
        // result is not used.
        Atividade_Indicador object_temp_AI =  Atividade_Indicador.getAtividade_Indicador(ctx, object_temp.CD_EMPRESA, object_temp.CD_ATIVIDADE, object_temp.CD_CLASSE, object_temp.CD_INDICADOR);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;
        // Views are inflated only when no recycled view is given; the holder is cached in the tag
        // for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_atividade_img, parent, false);
            viewHolder.DC_INDICADOR = (TextView) convertView.findViewById(R.id.DC_INDICADOR);
            viewHolder.CD_ITEM = (TextView) convertView.findViewById(R.id.CD_ITEM);
            viewHolder.IMG_FILE = (ImageView) convertView.findViewById(R.id.IMG_FILE);
            viewHolder.VL_AUDITADO = (TextView) convertView.findViewById(R.id.VL_AUDITADO);
            viewHolder.ivUploadToServer = (ImageView) convertView.findViewById(R.id.ivUploadToServer);
            viewHolder.ivCopyToGallery = (ImageView) convertView.findViewById(R.id.ivCopyToGallery);
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        viewHolder.IMG_FILE.setTag(Integer.valueOf(position));
        Bitmap bitmap = resultListBitmap.get(position);
        // The path is the app's external Pictures directory plus "/" plus DC_FILE, for example
        // ".../Pictures/a.jpg" for "a.jpg". requireNonNull throws if that directory is
        // unavailable.
        viewHolder.filepath  = Objects.requireNonNull(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString() + "/"+object_temp.DC_FILE;
        // The image is cleared when the bitmap is null, so a recycled view does not keep the
        // previous row's picture.
        if (bitmap!=null) {
            viewHolder.IMG_FILE.setImageBitmap(bitmap);
        } else {
            viewHolder.IMG_FILE.setImageDrawable(null);
        }


         // CD_INDICADOR "0" marks the activity signature row, which gets fixed texts instead of
         // indicator data.
         if (object_temp.CD_INDICADOR.equals("0")){
                viewHolder.DC_INDICADOR.setText("Assinatura da Atividade");
                viewHolder.VL_AUDITADO.setText("N/A");
            viewHolder.CD_ITEM.setText("1");
        }else{
            viewHolder.DC_INDICADOR.setText(object_temp_AI.DC_INDICADOR);
            viewHolder.VL_AUDITADO.setText(Atividade_Indicador.getVL_AUDITADOConsolidado(ctx, object_temp.CD_EMPRESA, object_temp.CD_ATIVIDADE, object_temp.CD_CLASSE, object_temp.CD_INDICADOR));
            viewHolder.CD_ITEM.setText((object_temp.CD_ITEM));
        }

        // Item numbers above 3 are shown as 3, for example "5" shows "3". CD_ITEM must parse as an
        // integer.
        if (Integer.parseInt(object_temp.CD_ITEM)>3){
            viewHolder.CD_ITEM.setText(("3"));
        }

        // Visibility is set on every bind in both branches, because a recycled view may carry the
        // other state.
        if(Integer.parseInt(ID_STATUS) > 2)
        {
            viewHolder.ivUploadToServer.setVisibility(View.VISIBLE);
         }else
        {
            viewHolder.ivUploadToServer.setVisibility(View.GONE);
        }

        // Listeners are reassigned on each bind, so they capture this position's document and not
        // one from a recycled row.
        viewHolder.ivUploadToServer.setOnClickListener(_v -> {

            // Without a connection, the tap does nothing and no dialog is shown.
            if (!SystemUtils.isConnected(ctx))return;

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setTitle("Confirmar Reenvio?");

            builder.setMessage("Esta Operação reenvia a foto-evidência para o armazenamento em nuvem. Use este recurso caso esta foto-evidência esteja corrompida no laudo. Deseja prosseguir?");

            builder.setPositiveButton("Sim",  (dialog, id) -> {

                try {
                    UpdateImageOnServerAsyncTask UpdateImageOnServerAsyncTask_task = new UpdateImageOnServerAsyncTask (ctx, object_temp.DC_FILE, object_temp.CD_ITEM);
                    UpdateImageOnServerAsyncTask_task.execute();
                } catch (Exception e){ }
                dialog.dismiss();

            });
            builder.setNegativeButton("Não", (dialog, id) -> {
                // User cancelled the dialog
                dialog.cancel();
            });

            final AlertDialog dialog_confirm = builder.create();
            dialog_confirm.show();
            // Colors are set after show() because AlertDialog.getButton returns null until the
            // dialog is shown.
            dialog_confirm.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ctx.getResources().getColor(R.color.colorRiscoGreen));
            dialog_confirm.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ctx.getResources().getColor(R.color.colorRiscoRed));

        });

        viewHolder.ivCopyToGallery.setOnClickListener(v -> {

            // copy file from internal to external storage
            try {

                // Any failure of the copy is reported in an alert that includes the exception
                // message.
                SystemUtils.transferInternalFileToExternalPictureDir(ctx, object_temp.DC_FILE);
                Toast.makeText(ctx, "Arquivo Copiado para o Diretório Pictures", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                String mensagem = "Ocorreu um problema ao exportar o arquivo.:" + e.getMessage();
                ShowAlertDialog.showAlertDialog(getContext(), "Oops!", mensagem, false);
            }
        });

        // Return the completed view to render on screen
        return result;
    }

    /**
     * Uploads on a background thread and returns "OK" or an error message; the toast in
     * onPostExecute runs on the UI thread. Being static, it holds no reference to the adapter.
     */
    private static class UpdateImageOnServerAsyncTask extends AsyncTask<Void, Void, String> {

        private Context ctx;
        private String DC_FILE_NAME;
        private String CD_ITEM;

        private UpdateImageOnServerAsyncTask(Context context, String DC_FILE_NAME, String CD_ITEM) {
            this.ctx = context;
            this.DC_FILE_NAME = DC_FILE_NAME;
            this.CD_ITEM = CD_ITEM;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                StatusCode status = SystemUtils.uploadFileToServer(ctx, DC_FILE_NAME, CD_ITEM);
                // A non-zero code returns the status message instead of "OK", which leads to the
                // failure toast.
                if (status.CODE != 0) {
                     return status.MESSAGE;
                }
            } catch (Exception e) {
                return e.getMessage();
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String status) {

            super.onPostExecute(status);


            // Objects.equals also handles a null result, such as a null exception message, and
            // treats it as failure.
            if (Objects.equals(status, "OK")) {
                Toast.makeText(ctx, "Arquivo Enviado", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(ctx, "Arquivo Não Enviado. Tente mais tarde.", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }


    }

}

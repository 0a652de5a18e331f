/*
 * Shows a two-line progress dialog while a background AsyncTask synchronizes activities and
 * pending items with the server. The steps it runs are chosen by the sync-type string passed to
 * setDIALOG_PARAM. setupComponents, called from onViewCreated, binds the views, sets the title and
 * starts the task. doInBackground runs the chosen sequence of DBIntegration and
 * Atividade_Indicador_Pendencia calls and reduces the outcome to a numeric code string;
 * onPostExecute then shows success, warning or failure and notifies the hosting activity. Pausing,
 * destroying or dismissing the dialog cancels the task and dismisses it through cancelTaskAll.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

public class dialog_ativ_sync extends DialogFragment {
    /**
     * Selects the sync sequence and is expected to be "TYPE_SYNC_FULL", "TYPE_SYNC_NEW",
     * "TYPE_SYNC_PEND" or "TYPE_SYNC_LIGHT". Any other string leaves RES at -1, so no step runs.
     */
    private String TYPE_SYNC;
    Context mContext;


    private TextView DC_INFORME1;
    private TextView DC_INFORME2;
    private Button BTN_PARAR;
    private Button BTN_RETORNA;
    private String Title;

    ProgressBar PROGRESS1;
    ProgressBar PROGRESS2;
    UpdateDataAsyncTask1 TASK;
    /**
     * Holds a non-fatal result (code 101 or 103) from the full sync's send step. It is written on
     * the background thread, read by onPostExecute on the main thread, and replaced at the start
     * of every run.
     */
    StatusCode statuswarning=new StatusCode();

    public dialog_ativ_sync() {
    }

    /**
     * Any pause, including the app going to the background, cancels the running sync and closes
     * the dialog, so a sync never resumes after returning.
     */
    public void onPause() {
        super.onPause();

        cancelTaskAll();
    }

    public void onDestroy() {

        super.onDestroy();
        cancelTaskAll();
    }

    public void onResume() {
        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {


        // An outside touch closes the dialog, and onDismiss then cancels the task.
        getDialog().setCanceledOnTouchOutside(true);




        return inflater.inflate(R.layout.dialog_ativ_sinc, container);

    }

    @Override
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupComponents(view);
    }

    /**
     * Stores nothing, so TYPE_SYNC, mContext and Title set by the caller are lost if the fragment
     * is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Cancels the task however the dialog goes away: by either button, by an outside touch, or by
     * the delayed dismiss after a clean success.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        cancelTaskAll();

        super.onDismiss(dialog);

    }


    /**
     * The title travels in the arguments under "title"; a value given through set_title takes
     * precedence in setupComponents.
     */
    public static dialog_ativ_sync newInstance(String title) {
        dialog_ativ_sync frag = new dialog_ativ_sync();

        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    public void set_title(String title) {
        this.Title = title;

    }
    /**
     * Must be called before the dialog is shown. The task passes c to every database, server and
     * preference call, and switches on p1 to pick the sequence.
     */
    public void setDIALOG_PARAM(Context c, String p1) {

        mContext=c;
        TYPE_SYNC=p1;


    }

    private void setupComponents(View v) {

        this.DC_INFORME1=(TextView)v.findViewById(R.id.DC_INFORME1);
        this.DC_INFORME2=(TextView)v.findViewById(R.id.DC_INFORME2);
        this.PROGRESS1=(ProgressBar)v.findViewById(R.id.PROGRESS1);
        this.PROGRESS2=(ProgressBar)v.findViewById(R.id.PROGRESS2);
        this.BTN_PARAR=(Button)v.findViewById(R.id.BTN_PARAR);
        this.BTN_RETORNA=(Button)v.findViewById(R.id.BTN_RETORNA);

        // A title given through set_title is used first; otherwise a missing "title" argument
        // falls back to this fixed text.
        Bundle args = getArguments();
        String title = Title != null ? Title
                : (args != null ? args.getString("title", "defino na classe") : "defino na classe");
        getDialog().setTitle(title);


        // execute() below runs onPreExecute on this thread before returning, so these texts are
        // overwritten at once with the two lines swapped.
        DC_INFORME1.setText("Baixando novas Atividades e Pendências...");
        DC_INFORME2.setText("Enviando Atividades e Pendências...");

        PROGRESS1.setVisibility(View.VISIBLE);
        PROGRESS2.setVisibility(View.VISIBLE);



        // Both buttons do the same thing. TASK is assigned further down in this method, before any
        // click can be delivered.
        BTN_PARAR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // parar ... cancelar

                TASK.cancel(true);
                dismiss();

            }
        });

        BTN_RETORNA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // parar ... cancelar

                TASK.cancel(true);
                dismiss();

            }
        });

        // A new run starts on every view creation.
        TASK=new UpdateDataAsyncTask1();
        TASK.execute();



    }


    /**
     * Runs one sync off the main thread and returns its status code as a string, where "0" means
     * success.
     */
    public class UpdateDataAsyncTask1 extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            DC_INFORME1.setText("Enviando Atividades e Pendências...");
            DC_INFORME2.setText("Baixando novas Atividades e Pendências...");

            PROGRESS1.setVisibility(View.VISIBLE);
            PROGRESS2.setVisibility(View.VISIBLE);


        }

        /**
         * Maps TYPE_SYNC to RES, then runs each step in order and returns the first non-zero code,
         * so later steps are skipped. Example: in the light sync, if the activity download returns
         * code 5, "5" is returned and pending items are neither sent nor fetched.
         */
        protected String doInBackground(Void... voids) {
            int RES=-1;

            StatusCode st_aux = new StatusCode();
            StatusCode st=new StatusCode();

            // Resetting here keeps a warning from an earlier run out of this run's result display.
            statuswarning=new StatusCode();

            try {


                // A null TYPE_SYNC throws here; the catch below logs it and returns "-1".
                switch (TYPE_SYNC) {
                    case "TYPE_SYNC_FULL" : RES=0; break;
                    case "TYPE_SYNC_NEW" : RES=1; break;
                    case "TYPE_SYNC_PEND" : RES=2; break;
                    case "TYPE_SYNC_LIGHT" : RES=3; break;


                }

                switch (RES)  {

                    // Full sync: send local activities, then download activities from the server.
                    case 0:{
                        // sync_send_all
                        st_aux=DBIntegration.sendAtividadestoServer2(mContext);

                        if (st_aux.CODE != 0) {
                            // Codes 101 and 103 do not stop the sync: they are kept in
                            // statuswarning, st_aux is cleared, and the download still runs. Any
                            // other non-zero code ends the run with that code.
                            if (st_aux.CODE==101 || st_aux.CODE==103)  {
                                // fica como alerta
                                statuswarning.CODE = st_aux.CODE;
                                statuswarning.MESSAGE = st_aux.MESSAGE;
                                st_aux = new StatusCode();
                            } else {

                                return Integer.toString(st_aux.CODE);

                            }
                        }

                        st = DBIntegration.setSynkAtividadeFromServer(mContext);
                        if (st.CODE != 0)
                            return Integer.toString(st.CODE);
                    }
                        break;
                    case 1:{
                        // sync baixar Atividades+Indicadores do servidor

                        st = DBIntegration.setSynkAtividadeFromServer(mContext);
                        if (st.CODE != 0)
                            return Integer.toString(st.CODE);

                    }break;
                    // Pending-only sync: send local pending items, fetch the updated ones, then
                    // record the sync time.
                    case 2:{

                        // sync enviar pendencias Atividade + Indicadores
                        st_aux=Atividade_Indicador_Pendencia.SendAtividade_Indicador_PendenciaToServer(mContext);
                        if (st_aux.CODE != 0)
                            return Integer.toString(st_aux.CODE);

                        st = Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(mContext);
                        if (st.CODE != 0)
                            return Integer.toString(st.CODE);

                        // guarda a ultima data de sincronizacao das Pendencias

                        String dateTimeNow =DBIntegration.getSysdateFromServer(mContext);

                        // An empty server time falls back to the device's current time, so the
                        // preference still gets a value.
                        if (dateTimeNow.equals("")) dateTimeNow=DateUtil.getStrSysDate();

                        Preference.setString(mContext, "dtSyncPendenciaToServer", dateTimeNow);


                    }break;
                    // Light sync: download activities first, then send and fetch pending items,
                    // then record the time as in case 2. Unlike the full sync, no code is treated
                    // as a warning here.
                    case 3:{  // LEVE


                        // sync baixar Atividades do servidor e enviar pendencias Atividade + Indicadores
                        st_aux=DBIntegration.setSynkAtividadeFromServer(mContext);

                        if (st_aux.CODE != 0)
                            return Integer.toString(st_aux.CODE);
                        st_aux=Atividade_Indicador_Pendencia.SendAtividade_Indicador_PendenciaToServer(mContext);
                        if (st_aux.CODE != 0) {
                            return Integer.toString(st_aux.CODE);

                         }



                        // pendencias
                        st = Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(mContext);
                        if (st.CODE != 0) {
                            return Integer.toString(st.CODE);

                        }
                        // guarda a ultima data de sincronizacao das Pendencias

                        String dateTimeNow =DBIntegration.getSysdateFromServer(mContext);

                        if (dateTimeNow.equals("")) dateTimeNow=DateUtil.getStrSysDate();

                        Preference.setString(mContext, "dtSyncPendenciaToServer", dateTimeNow);




                    }break;
                }


            } catch (Exception ex) {
                // Logging is guarded on its own, so a failure while writing the log cannot replace
                // the "-1" result.
                try {

                    DBController db = new DBController(mContext);
                    String er=(SystemUtils.getprintStackTrace(ex));
                    db.newLog(DateUtil.getStrSysDate(),"UpdateDataAsyncTask1",er);

                } catch (Exception E) { }


                st = new StatusCode();
                st.CODE = -1;
                st.MESSAGE = ex.getMessage();

                return Integer.toString(st.CODE);
            }
            // Reached when the chosen case completes; st holds that case's last result, or its
            // initial value when RES matched no case.
            return Integer.toString(st.CODE);

        }

        /**
         * Runs on the main thread. For a cancelled task AsyncTask calls onCancelled instead, so
         * none of this runs after a cancel.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.equals("0")) {


                PROGRESS1.setVisibility(View.INVISIBLE);
                PROGRESS2.setVisibility(View.INVISIBLE);


                // With a warning, the dialog stays open showing the code and the message is
                // logged. A clean success closes it after 500 ms. After a failure it stays open
                // showing the error text.
                if (statuswarning.CODE != 0) {


                    DC_INFORME1.setText("Sincronizado mas com Ocorrências");
                    DC_INFORME2.setText("Código:[" + statuswarning.CODE + "] - Verifique o campo OBSERVAÇÃO das Atividades Enviadas para identificar as ocorrências.");
                    DBController db = new DBController(mContext);
                    db.newLog(DateUtil.getStrSysDate(), "dialog_ativ_sync.statuswarning", statuswarning.MESSAGE);

                } else {
                    DC_INFORME1.setText("Baixando novas Atividades...OK");


                    DC_INFORME2.setText("Enviando Atividades não sincronizadas...OK");

                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           dismiss();
                       }
                   }, 500);

                }
            } else {

                DC_INFORME1.setText("Falha de Sincronização.");
                DC_INFORME2.setText("Verifique a Conexão ou tente mais tarde.");


            }

            // Progress bars are hidden on every outcome.
            PROGRESS1.setVisibility(View.INVISIBLE);
            PROGRESS2.setVisibility(View.INVISIBLE);

            // The host is notified on every outcome: success, warning or failure.
            sendBackResult();



        }
    }

    public interface dialog_ativ_sincListener {
        void onFinishdialog_ativ_sinc();
    }

    /**
     * Called once per finished run, from onPostExecute on the main thread.
     */
    public void sendBackResult() {
        // The hosting activity must implement dialog_ativ_sincListener
        dialog_ativ_sincListener listener = (dialog_ativ_sincListener) getActivity();

        listener.onFinishdialog_ativ_sinc();


    }


    /**
     * TASK is null until setupComponents runs, so the cancel is guarded; the dismiss happens
     * either way. onPause, onDestroy and onDismiss all use this method.
     */
    private void cancelTaskAll() {

        try {
            TASK.cancel(true);
        } catch (Exception ex) { }
        dismiss();

    }

}

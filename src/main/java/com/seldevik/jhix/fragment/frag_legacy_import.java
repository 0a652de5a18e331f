/*
 * Shows a summary of the user's activities on the server next to the number already on the device,
 * and imports activities from the server one at a time into local storage. When the view is
 * created, LoadDataAsyncTask fetches the server summary and the local pending count. It then
 * restores the saved limit date, photo choice and last percentage from Preference. The import
 * button starts FetchDataAsyncTask unless activities are pending; that task downloads each
 * activity and reports the growing device count, from which updateProgressBarValue derives a
 * percentage. Both tasks share the fragment's views and fields, and the lifecycle methods cancel
 * them and restart an unfinished load.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.DTParamAudit;
import com.seldevik.jhix.data.IAtividade_Auditor_Hist;
import com.seldevik.jhix.data.Param_Arg;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

import java.util.Objects;

/**
 * Registers itself as the target fragment of dialog_data, so the picked date comes back through
 * onFinishdialog_data.
 */
public class frag_legacy_import extends Fragment implements
        dialog_data.dialog_dataListener{

    /**
     * Host activity, captured in onCreateView; both tasks and every Preference call use it, so it
     * is null before the view is created.
     */
    Context ctx;

    View mContentView;

    private TextView QT_MINHAS_ATIVIDADES;
    private TextView QT_NESTE_DISPOSITIVO;
    private TextView DT_INICIAL;
    private TextView DT_FINAL;
    private TextView DT_LIMITE_IMPORTACAO;
    private TextView CD_ATIVIDADE;
    private TextView txtSemDados;
    private CheckBox ChkFOTO;

    private Button BTN_DT_LIMITE_IMPORTACAO;
    private Button BTN_IMPORTAR;
    private Button BTN_INTERROMPER;

    private ProgressBar PROGRESS_MAIN;
    private ProgressBar loading_spinner;

    //CONTROL BUTTONS SHOW IN YOUR LAYOUTxml
    private LinearLayout ll_controles_edit;
    private LinearLayout ll_controles_progress;

    /**
     * Both stay null until first started; every cancel call on them sits in a try block, so
     * cancelling a task that never ran is ignored.
     */
    LoadDataAsyncTask TASK;
    FetchDataAsyncTask TASKFetch;

    /**
     * Server summary parsed by the load task; set to null at the start of each load and read by
     * updateProgressBarValue for the total.
     */
    IAtividade_Auditor_Hist hist_auditor_server;

    /**
     * Stays 0 until a load's background step sets it; any value above 0 blocks the import button
     * and triggers the warning after loading.
     */
    private int QTAtividadePendente=0;

    public frag_legacy_import() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner shown here is hidden by the load task's onPostExecute; the no-data text
        // starts hidden.
        View v = inflater.inflate(R.layout.frag_legacy_import, container, false);

        ctx=this.getActivity();

        mContentView =  v;
        loading_spinner = (ProgressBar) v.findViewById(R.id.loading_spinner);
        txtSemDados = (TextView) mContentView.findViewById(R.id.txtSemDados);
        txtSemDados.setVisibility(View.GONE);

        loading_spinner.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Botoes:
        initializeUI();
        // Views are looked up and listeners attached before the load task starts, because its
        // onPreExecute writes to those views at once.
        setupButtons();

        TASK = new LoadDataAsyncTask();
        TASK.execute();

        // The load starts whether or not a connection exists; offline, only a toast is added, and
        // a failed service call then ends in the load task's error alert.
        if (SystemUtils.isConnectedSilent(getContext())) {

        } else
        {
            Toast.makeText(ctx,"Sem Conexão com a Internet.",Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    /**
     * Called by dialog_data with the chosen date text; the value is only stored in the field and
     * is read when the next import starts.
     */
    @Override
    public void onFinishdialog_data(String sText) {

        this.DT_LIMITE_IMPORTACAO.setText(sText);
    }

    /**
     * Finds every view through the host activity rather than mContentView, then resets the
     * counters to "0" and the dates to empty until the load task fills them.
     */
    private void initializeUI() {
        //Cria os campos e instancia qts.
        QT_MINHAS_ATIVIDADES = (TextView) getActivity().findViewById(R.id.QT_MINHAS_ATIVIDADES);
        QT_NESTE_DISPOSITIVO = (TextView) getActivity().findViewById(R.id.QT_NESTE_DISPOSITIVO) ;
        DT_INICIAL = (TextView) getActivity().findViewById(R.id.DT_INICIAL) ;
        DT_FINAL =(TextView) getActivity().findViewById(R.id.DT_FINAL) ;
        DT_LIMITE_IMPORTACAO =(TextView) getActivity().findViewById(R.id.DT_LIMITE_IMPORTACAO) ;
        CD_ATIVIDADE =(TextView) getActivity().findViewById(R.id.CD_ATIVIDADE) ;
        txtSemDados = (TextView) getActivity().findViewById(R.id.txtSemDados);
        ChkFOTO = (CheckBox)getActivity().findViewById(R.id.ChkFOTO);

        BTN_DT_LIMITE_IMPORTACAO = (Button) getActivity().findViewById(R.id.BTN_DT_LIMITE_IMPORTACAO );
        BTN_INTERROMPER = (Button) getActivity().findViewById(R.id.BTN_INTERROMPER);
        BTN_IMPORTAR = (Button) getActivity().findViewById(R.id.BTN_IMPORTAR);

        PROGRESS_MAIN = (ProgressBar) getActivity().findViewById(R.id.PROGRESS_MAIN);
        loading_spinner = (ProgressBar) getActivity().findViewById(R.id.loading_spinner);
        ll_controles_edit = (LinearLayout) getActivity().findViewById(R.id.ll_controles_edit);
        ll_controles_progress = (LinearLayout) getActivity().findViewById(R.id.ll_controles_progress);

        //Default;
        this.QT_MINHAS_ATIVIDADES.setText("0");
        this.QT_NESTE_DISPOSITIVO.setText("0");
        this.DT_INICIAL.setText("");
        this.DT_FINAL.setText("");
        this.CD_ATIVIDADE.setText("0");
    }

    private void setupButtons(){



        // Import is refused while QTAtividadePendente is above 0, with the same warning the load
        // shows; otherwise the button is disabled and a new FetchDataAsyncTask replaces TASKFetch,
        // and in this class only the interrupt button enables it again.
        BTN_IMPORTAR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (QTAtividadePendente>0) {
                    ShowAlertDialog.showAlertDialog(getContext(),"Aviso","Para evitar a perda de trabalho em andamento. Não é permitido executar este assistente de importação enquanto houverem atividades com o status 'em andamento'  ou 'precisando de sincronização'. Você deverá descartar manualmente os dados coletados destas atividades com a opção 'LIMPAR' do respectivo prontuário. Atualmente, você possui "+QTAtividadePendente +" atividade(s) nesta condição.",true);
                } else
                {
                    Button_bounce.Bounce(view);
                    BTN_IMPORTAR.setEnabled(false);
                    TASKFetch = new FetchDataAsyncTask(ctx);
                    TASKFetch.execute();
                }
            }
        });

        // cancel(true) makes the fetch loop stop at its next isCancelled check; with no fetch
        // started yet, the null reference throws and is swallowed, and import is re-enabled either
        // way.
        BTN_INTERROMPER.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                      Button_bounce.Bounce(view);

                    try {
                        TASKFetch.cancel(true);
                    } catch (Exception e) {
                    }

                    BTN_IMPORTAR.setEnabled(true);
                }
        });

        BTN_DT_LIMITE_IMPORTACAO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // An empty limit makes the next fetch start from 2000-01-01.
                    DT_LIMITE_IMPORTACAO.setText("");;
            }
        });

                // Saves the checkbox state as "1" or "0"; the load task reads it back and checks
                // the box only for "1".
                ChkFOTO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    if (isChecked)
                          Preference.setString(ctx,"frag_legacy_import_ChkFOTO","1");
                      else
                          Preference.setString(ctx,"frag_legacy_import_ChkFOTO","0");

                    }
                });

                // With the field neither focusable nor long-clickable, the user changes it only
                // through the picker dialog or the clear button.
                DT_LIMITE_IMPORTACAO.setFocusable(false);
                DT_LIMITE_IMPORTACAO.setLongClickable(false);
                DT_LIMITE_IMPORTACAO.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Create the fragment and show it as a dialog.
                        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                        dialog_data dialog_pickdata = dialog_data.newInstance("Informe uma Data");

                        dialog_pickdata.Init(ctx,DT_LIMITE_IMPORTACAO.getText().toString());
                        // Request code 300 with this fragment as target lets the dialog call
                        // onFinishdialog_data here; Init receives ctx and the field's current
                        // text.
                        dialog_pickdata.setTargetFragment(frag_legacy_import.this,300);
                        dialog_pickdata.show(fm, "dialog_data");
                   }
                });

    }


    /**
     * Set in onPause when the load task had not finished, so onResume starts a fresh one; cleared
     * before restarting.
     */
    private boolean loadPendente = false;

    @Override
    public void onResume(){
        super.onResume();
        if (loadPendente) {
            loadPendente = false;
            TASK = new LoadDataAsyncTask();
            TASK.execute();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        try
        {
            // Both tasks stop when the screen leaves the foreground. An unfinished load is
            // started again in onResume.
            loadPendente = TASK != null && TASK.getStatus() != AsyncTask.Status.FINISHED;
            // With a null TASK this throws inside the try, and loadPendente is already false from
            // the line above.
            TASK.cancel(true);
        } catch (Exception e) {
        }

        try
        {
            // Unlike the load, nothing records a cancelled fetch, so onResume does not restart it.
            TASKFetch.cancel(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Both tasks are cancelled again here; cancelling a task that already finished or was
        // cancelled changes nothing.
        try
        {
            TASK.cancel(true);
        } catch (Exception e) {
        }

        try
        {
            TASKFetch.cancel(true);
        } catch (Exception e) {
        }
    }



    /**
     * Derives the share of server activities now on the device: with QT_ATV_TOTAL "40" and a
     * device count of "10", 10*100/40 gives 25, and integer division truncates 7 of 40 to 17. The
     * result goes to both PROGRESS_MAIN and CD_ATIVIDADE, which is later saved as the last
     * percentage.
     */
    private void updateProgressBarValue()
    {
         try
        {
            // A null hist_auditor_server, non-numeric text or a total of "0" (division below) all
            // throw; the catch sets the bar to 0 and leaves CD_ATIVIDADE with its old text.
            int TOTAL = Integer.parseInt(hist_auditor_server.QT_ATV_TOTAL);
            int QTMOBILE = Integer.parseInt(this.QT_NESTE_DISPOSITIVO.getText().toString());
            int PERCENT = QTMOBILE*100/TOTAL;
            // Clamped to 0..100, so a device count of 50 against a total of 40, giving 125, still
            // shows 100.
            if (PERCENT>100) PERCENT=100;
            if (PERCENT<0) PERCENT=0;
            PROGRESS_MAIN.setProgress(PERCENT);
            CD_ATIVIDADE.setText(String.valueOf(PERCENT));

         } catch (Exception e)
          {
            PROGRESS_MAIN.setProgress(0);
          }
    }

    /**
     * Downloads the user's activities in the background, one after another, publishing the device
     * count after each so the UI thread updates the counters and the bar; the result is the first
     * non-zero status code, or "-1" on an exception.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Shadows the fragment's ctx with the one passed to the constructor.
         */
        private Context ctx=null;

        /**
         * Both values are read from views in onPreExecute on the UI thread, so doInBackground
         * never touches the views.
         */
        private Boolean isOficial;
        private String DT_INICIAL_IMPORTACAO;

        private FetchDataAsyncTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The photo box also brings the documents' images. Without a limit date (dd/MM/yyyy)
            // the whole history is imported, as in the summary.
            isOficial = ChkFOTO.isChecked();
            String limite = DT_LIMITE_IMPORTACAO.getText().toString();
            // The raw limit text is saved before conversion, so the load task can put it back in
            // the field next time even if this fetch fails.
            Preference.setString(ctx,"frag_legacy_import_DT_LIMITE_IMPORTACAO",limite);
            // Empty text gives "2000-01-01"; otherwise the text plus midnight goes through the
            // DateUtil conversions, and the date part becomes the lower bound of the query.
            DT_INICIAL_IMPORTACAO = limite.isEmpty() ? "2000-01-01" : DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStrSQLSERVER(limite + " 00:00:00"));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The device count is written to the text view first because updateProgressBarValue
            // reads it back from there.
            QT_NESTE_DISPOSITIVO.setText(String.valueOf(values[0].intValue()));

            updateProgressBarValue();
            // Stores the percentage that updateProgressBarValue has just written to CD_ATIVIDADE,
            // which the load task restores on the next visit.
            Preference.setString(ctx,"frag_legacy_import_CD_ATIVIDADE",CD_ATIVIDADE.getText().toString());
        }

        @Override
        protected String doInBackground(Void... params) {

            try
            {
                Usuario u = Usuario.GetUsuarioAppDB(ctx);
                // The query spans 2000-01 to 2040-12 by month and runs from the chosen start date
                // to 2040-12-31 by day, with type TYPE_POR_DATA.
                DTParamAudit dtParam = new DTParamAudit(u.CD_EMPRESA, u.COD_USUARIO, "2000", "01", "2040", "12",
                        DT_INICIAL_IMPORTACAO, "2040-12-31", "TYPE_POR_DATA", "0", "0", "0", "0", "0", "0");

                String file_repository_path = DBIntegration.getFilePathEmpresa(ctx);
                // An empty list returns the code held by this fresh StatusCode.
                StatusCode status = new StatusCode();

                // Brings each activity that is not on the device or not in progress there (status
                // 1/2), as frag_setting's update does, and stops between activities when cancelled.
                for (Atividade atividade : Atividade.getListAtividade(ctx, u, dtParam)) {
                    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                    // nothing returned after a break is shown to the user.
                    if (isCancelled()) break;

                    // The shared parameter object carries the current activity's code into the
                    // download call.
                    dtParam.DC_DIMEN_1 = atividade.CD_ATIVIDADE;
                    Atividade local = Atividade.getAtividade(ctx, atividade.CD_ATIVIDADE);
                    if (Utility.isNumeric(local.CD_ATIVIDADE) && (local.ID_STATUS.equals("1") || local.ID_STATUS.equals("2")))
                        continue;

                    status = Atividade.getAtividadeFromServerV2(ctx, u, dtParam, isOficial, file_repository_path);
                    // The first failing download ends the whole import, and its code is returned
                    // without trying the remaining activities.
                    if (status.CODE != 0)
                        return Integer.toString(status.CODE);

                    // Publishes the full device count, not the number imported in this run, so the
                    // bar measures total coverage.
                    publishProgress(Atividade.GetQtAuditoriasDevice(ctx));
                }
                return Integer.toString(status.CODE);
            }
            catch (Exception e) {
                // Any exception thrown in the loop or the setup ends with "-1".
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Success is exactly "0"; any other code, including "-1", shows the generic server
            // error alert.
            if (!result.equals("0"))
                ShowAlertDialog.showAlertDialog(getContext(),"Aviso","Ocorreu um erro ao tentar buscar informações do servidor.",true);
        }
    }

    /**
     * Fetches the server summary and the local pending count in the background, then fills the
     * summary views and restores the saved choices on the UI thread.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading_spinner.setVisibility(View.VISIBLE);
            // Clearing the summary first means a failed load leaves it null, so a later
            // updateProgressBarValue falls back to 0.
            hist_auditor_server = null;
            QT_MINHAS_ATIVIDADES.setText("");
            DT_INICIAL.setText("");
            DT_FINAL.setText("");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                Usuario u = Usuario.GetUsuarioAppDB(ctx);

                DTParamAudit pAudit = new DTParamAudit();

                pAudit.CD_EMPRESA=u.CD_EMPRESA;
                pAudit.CD_PESSOA=u.COD_USUARIO;
                pAudit.DC_DIMEN_1="0";
                pAudit.NM_ANO_INI="2000";
                pAudit.NM_MES_INI="01";
                pAudit.NM_ANO_FIM="2040";
                pAudit.NM_MES_FIM="12";
                pAudit.TYPE="any";
                pAudit.DT_INICIAL="2000-01-01";
                pAudit.DT_FINAL="2040-12-31";

                // The parameters are sent as JSON under the name "param" to the getAUX61 service;
                // an empty reply becomes an AppException, which the catch maps to "-1" like any
                // other failure.
                Param_Arg arg = new Param_Arg("param",DTParamAudit.toJSonString(pAudit));

                String retAtividadeAuditorHistJSon = SystemUtils.invokeJSONWSWithArrayParam("getAUX61",arg);

                if (retAtividadeAuditorHistJSon.length()<=0)
                {
                    throw new AppException(-100,"Erro de acesso a rede. O Servidor não responde.");
                }

                // The summary and the pending count on the next line are written from this
                // background thread and read on the UI thread by onPostExecute and the import
                // button.
                hist_auditor_server = IAtividade_Auditor_Hist.toIAtividade_Auditor_Hist(retAtividadeAuditorHistJSon);

                //Quantidade de atividades pendentes no dispositivo
                QTAtividadePendente = Atividade.getQTAtividadePendente(ctx);


                return "0";
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            loading_spinner.setVisibility(View.GONE);

            if (result.equals("0")) {
                // With a null summary the server fields stay empty, but the local values below are
                // still restored.
                if (hist_auditor_server!=null) {
                    QT_MINHAS_ATIVIDADES.setText(hist_auditor_server.QT_ATV_TOTAL);
                    try {
                    // Each date has its own try block, so a date that fails to convert leaves only
                    // that field empty and does not stop the rest.
                    if (DateUtil.isDateTimeInicialNull(hist_auditor_server.DT_INICIAL))
                        DT_INICIAL.setText("");
                    else
                        DT_INICIAL.setText(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(hist_auditor_server.DT_INICIAL)));
                    } catch (Exception e) {

                        }


                    try {
                    if (DateUtil.isDateTimeInicialNull(hist_auditor_server.DT_FINAL))
                        DT_FINAL.setText("");
                    else
                        DT_FINAL.setText(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(hist_auditor_server.DT_FINAL)));
                    } catch (Exception e) {}
                }

                // Restores the limit date saved by the last fetch; this also replaces any date
                // picked before the load finished.
                DT_LIMITE_IMPORTACAO.setText(Preference.getString(ctx,"frag_legacy_import_DT_LIMITE_IMPORTACAO"));
                String qt_str = Preference.getString(ctx,"frag_legacy_import_CD_ATIVIDADE");
                // A missing or non-numeric saved percentage is shown as "0".
                if (!Utility.isNumeric(qt_str)) {
                    qt_str = "0";
                }

                CD_ATIVIDADE.setText(qt_str);

                // Only "1" checks the box, and any other value leaves it as it was; checking it
                // fires the listener, which saves "1" again.
                if (Preference.getString(ctx,"frag_legacy_import_ChkFOTO").equals("1"))
                  ChkFOTO.setChecked(true);

                QT_NESTE_DISPOSITIVO.setText(Integer.toString(Atividade.GetQtAuditoriasDevice(ctx)));

                // Recomputed from the fresh server total and device count, this replaces the
                // restored CD_ATIVIDADE whenever the calculation succeeds.
                updateProgressBarValue();


                // The same warning as the import button's, shown as soon as the load finds pending
                // activities.
                if (QTAtividadePendente>0) {
                    ShowAlertDialog.showAlertDialog(getContext(),"Aviso","Para evitar a perda de trabalho em andamento. Não é permitido executar este assistente de importação enquanto houverem atividades com o status 'em andamento'  ou 'precisando de sincronização'. Você deverá descartar manualmente os dados coletados destas atividades com a opção 'LIMPAR' do respectivo prontuário. Atualmente, você possui "+QTAtividadePendente +" atividade(s) nesta condição.",true);
                }
            } else {

                // Any failure of the background step, including an empty reply, reaches this
                // generic alert, and the summary fields stay empty.
                ShowAlertDialog.showAlertDialog(getContext(),"Aviso","Ocorreu um erro ao tentar buscar informações do servidor.",true);
            }


        }
    }



}

/*
 * Closes an Atividade, either only on the device or by also sending it to the server, and shows
 * the outcome. The caller is expected to call setAtividade_params before the view is built, since
 * initializeUI reads the static Audit. BTN_ENCERRAR stamps the execution date and marks the
 * activity closed locally on the UI thread. When the device is connected, BTN_ENVIAR runs
 * SendAtividadeAsyncTask, which repeats those steps, sends, and maps the returned status code to
 * text, icon and button visibility. BTN_FINISH hands Audit back to the target fragment through
 * dialog_ativ_finishListener and dismisses.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class dialog_ativ_finish extends DialogFragment {

    /**
     * Holds the last StatusCode returned by the Atividade and DBIntegration calls; both the close
     * handler and the background task overwrite it.
     */
    StatusCode  status          = new StatusCode();
    public String  wDataBanco  = "";
    public Usuario                  wUsuario;
    public SimpleDateFormat         DateFormat          =  new SimpleDateFormat(" dd/MM/yyyy hh:mm:ss");
    /**
     * Kept as a field so onDismiss can cancel a send that is still running.
     */
    SendAtividadeAsyncTask TASK_RUN1;
    /**
     * Passed as the last argument of setAtividadeEncerrada: false closes only on the device. Set
     * to true once a send finishes, whatever its result.
     */
    Boolean TASK1 = false;
    Button BTN_ENVIAR  ;
    Button BTN_ENCERRAR ;
    Button BTN_FINISH;
    LinearLayout    LINE_TASK1, LINE_TASK_FIM;
    ProgressBar PROGRESS1 ;
    ImageView IMG_STATUS_TASK1;
    TextView LBL_TASK1,LBL_MAIN, DT_ULTIMA_ATUALIZACAO ;
    /**
     * Static, so all instances share it and it is still set when the system recreates the dialog;
     * setAtividade_params replaces it.
     */
    public static Atividade Audit = new Atividade();
    Context mContext;
    /**
     * Both context fields receive the same context; the click handlers and the task use MContext.
     */
    Context MContext;

    public dialog_ativ_finish() {

    }

    /**
     * Stores the context and the Atividade, then reads the app user and the DT_ULTIMA_ATUALIZACAO
     * setting, closing the DBController it opened afterwards.
     */
    public void setAtividade_params(Context pContext, Atividade pAtividade){

        mContext = pContext;
        Audit = pAtividade;
        MContext = pContext;
        DBController controller;
        controller = new DBController(MContext);
        wUsuario          = Usuario.GetUsuarioAppDB(mContext);
        wDataBanco       = Setting.getItemByLabel(mContext, "DT_ULTIMA_ATUALIZACAO");
        controller.close();

    }

    /**
     * Stores the title in the fragment arguments so it survives recreation.
     */
    public static dialog_ativ_finish newInstance(String title) {

        dialog_ativ_finish frag = new dialog_ativ_finish();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside dismisses the dialog, which goes through onDismiss and cancels any
        // running send.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.dialog_ativ_finish, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeUI(view);
    }

    /**
     * When no send was ever started, TASK_RUN1 is null; the exception is caught and ignored so
     * dismissal still proceeds.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel the running send task, if any
        try { TASK_RUN1.cancel(true); }
        catch(Exception e){}
        super.onDismiss(dialog);
    }

    private void initializeUI(View view)
    {
        // A dialog that the system recreates was never given setAtividade_params: it takes its
        // activity, and Audit is static.
        if (MContext == null) MContext = requireActivity();
        LINE_TASK1      = view.findViewById(R.id.LINE_TASK1);
        LINE_TASK_FIM      = view.findViewById(R.id.LINE_TASK_FIM);
        PROGRESS1       = view.findViewById(R.id.PROGRESS1);
        LBL_TASK1       = view.findViewById(R.id.LBL_TASK1);
        LBL_MAIN        = view.findViewById(R.id.LBL_MAIN);
        DT_ULTIMA_ATUALIZACAO  = view.findViewById(R.id.DT_ULTIMA_ATUALIZACAO);
        IMG_STATUS_TASK1 = view.findViewById(R.id.IMG_STATUS_TASK1);
        BTN_ENVIAR      = view.findViewById(R.id.BTN_ENVIAR);
        BTN_ENCERRAR    = view.findViewById(R.id.BTN_ENCERRAR);
        BTN_FINISH      = view.findViewById(R.id.BTN_FINISH);
        // The progress row and the last-update row stay hidden until a send starts or succeeds.
        LINE_TASK1.setVisibility(View.INVISIBLE);
        LINE_TASK_FIM.setVisibility(View.INVISIBLE);

        // Starting icon; onPostExecute replaces it with the result icon.
        IMG_STATUS_TASK1.setImageResource(R.drawable.warning);
        BTN_ENVIAR.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view)
        {
            Button_bounce.Bounce(view);
            // Without a connection the click returns silently and no task is created.
            if (!SystemUtils.isConnected(MContext))
            {
                return;
            }
            // A fresh task is built on each click because an AsyncTask instance can execute only
            // once. onPreExecute hides both action buttons, so another send cannot be started from
            // the UI while one runs.
            TASK_RUN1 = new SendAtividadeAsyncTask();
            TASK_RUN1.execute();
        }
        });

        BTN_ENCERRAR.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view)
        {
            Button_bounce.Bounce(view);
            TASK1 = false;

            // The execution date is stamped first. If that fails, the handler stops before marking
            // the activity closed and leaves both buttons visible for a retry.
            status = Atividade.setDtExecucaoWithSysdate(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);

            if(status.CODE != 0){
                BTN_ENVIAR.setVisibility(View.VISIBLE);
                BTN_ENCERRAR.setVisibility(View.VISIBLE);
                LBL_MAIN.setText("Erro no processo de encerramento da Atividade. Erro: " + status.MESSAGE);
                return;
            }

            // Second step, with TASK1 false. On success the activity is closed only locally, and
            // the message says it awaits synchronization.
            status = Atividade.setAtividadeEncerrada(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, TASK1);

            if(status.CODE != 0){
                BTN_ENVIAR.setVisibility(View.VISIBLE);
                BTN_ENCERRAR.setVisibility(View.VISIBLE);
                LBL_MAIN.setText("Erro no processo de encerramento da Atividade. Erro: " + status.MESSAGE);

            } else {
                // After a local close only BTN_FINISH remains usable.
                BTN_ENVIAR.setVisibility(View.GONE);
                BTN_ENCERRAR.setVisibility(View.GONE);
                LBL_MAIN.setText("Atividade Encerrada somente no dispositivo, aguardando sincronização."); }
        }
        });

        BTN_FINISH.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view)
        { // Return the Atividade to the target fragment through the implemented listener
            Button_bounce.Bounce(view);
            dialog_ativ_finishListener listener;
            try {
                // If the target fragment does not implement the listener, the cast throws; the
                // catch swallows it and the dialog is still dismissed.
                listener = (dialog_ativ_finishListener) getTargetFragment();
                if (listener != null) {
                    listener.onFinishdialog_ativ_finish(Audit);
                }
            } catch(Exception e){}
            // Close dialog
            dismiss();
        }
        });

        // ID_STATUS 2 is treated as already closed. The close button is hidden and sending stays
        // available.
        if (Integer.parseInt(Audit.ID_STATUS) == 2) {
            LBL_MAIN.setText("Esta Atividade já está encerrada e você pode enviá-la agora ou \n" +
                    "mais tarde através do botão SINCRONIZAR em Minhas Atividades.");
            BTN_ENVIAR.setVisibility(View.VISIBLE);
            BTN_ENCERRAR.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) { setTargetFragment(null, -1); }

    /**
     * Inner class that reads and writes the fragment's fields directly: status, TASK1, the views
     * and Audit.
     */
    public class SendAtividadeAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute()
        {
            // Resets status so a previous click's result does not carry over.
            status = new StatusCode();
            LINE_TASK1.setVisibility(View.VISIBLE);
            LINE_TASK_FIM.setVisibility(View.INVISIBLE);
            PROGRESS1.setVisibility(View.VISIBLE);
            BTN_ENVIAR.setVisibility(View.GONE);
            BTN_ENCERRAR.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // The date is stamped only when none is set. Then the task closes locally (false),
                // sends, and marks the close with true only on code 0. For example, a send
                // returning -10 leaves the activity closed locally and the task returns "-10".
                if(DateUtil.isDateTimeInicialNull(Audit.DT_EXECUCAO)){
                    status = Atividade.setDtExecucaoWithSysdate(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                }
                status = Atividade.setAtividadeEncerrada(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, false);
                status = DBIntegration.sendAtividadetoServer(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                if(status.CODE == 0){
                    status = Atividade.setAtividadeEncerrada(MContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, true);
                }
                // The code is returned as text so onPostExecute can match it against string cases.
                return Integer.toString(status.CODE);

            } catch (Exception e) {
                // A failure while logging is ignored. The result is forced to -1, which reaches
                // the default branch.
                try {
                    String stacktrace = SystemUtils.getprintStackTrace(e);
                    DBController controller = new DBController(MContext);
                    controller.newLog(DateUtil.getStrSysDate(), "SendAtividadeAsyncTask", stacktrace);

                } catch (Exception xe){}
                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = MContext.getResources().getString(R.string.message_generic_error);
                return "-1";

            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs for every outcome, so BTN_FINISH is enabled even after a failed send.
            TASK1 = true;
            PROGRESS1.setVisibility(View.INVISIBLE);
            BTN_FINISH.setEnabled(true);
            // 0 means sent, -10 means the photos failed, 101 means the activity was removed
            // because the server no longer had it, and 103 means editing is blocked. Any other
            // code shows a generic failure. Only -10 and the default branch show the buttons again
            // for a retry.
            switch (result){
                case "0":
                    IMG_STATUS_TASK1.setImageResource(R.drawable.success);// Fim
                    LBL_MAIN.setText("A Atividade foi devidamente encerrada e enviada com todas as provas e o questionário para o Servidor. Você já pode consultar o laudo.");
                    LBL_TASK1.setText("Atividade e Documentos Enviados.");
                    BTN_ENVIAR.setVisibility(View.GONE);
                    BTN_ENCERRAR.setVisibility(View.GONE);
                    LINE_TASK_FIM.setVisibility(View.VISIBLE);
                    // Uses a 24-hour pattern for the time shown after a successful send.
                    SimpleDateFormat formatedDate = new SimpleDateFormat(" dd/MM/yyyy HH:mm:ss");
                    String strNow = formatedDate.format(Calendar.getInstance().getTime());
                    DT_ULTIMA_ATUALIZACAO.setText(strNow);
                    break;
                case "-10":
                    IMG_STATUS_TASK1.setImageResource(R.drawable.warning);// Erro no envio das fotos
                    LBL_MAIN.setText("A atividade não foi encerrada. Houveram erros no envio das fotos. Verifique sua rede ou tente mais tarde.");
                    LBL_TASK1.setText("Documentos Não Enviados");
                    BTN_ENVIAR.setVisibility(View.VISIBLE);
                    BTN_ENCERRAR.setVisibility(View.VISIBLE);
                    break;
                case "101":
                    IMG_STATUS_TASK1.setImageResource(R.drawable.warning);// A atividade nao estava mais no servidor e foi excluida localmente
                    LBL_MAIN.setText("A Atividade não estava mais no servidor e foi excluída do seu dispositivo.");
                    LBL_TASK1.setText("Em caso de dúvida. Contate o Administrador.");
                    BTN_ENVIAR.setVisibility(View.GONE);
                    BTN_ENCERRAR.setVisibility(View.GONE);
                    break;
                case "103":
                    IMG_STATUS_TASK1.setImageResource(R.drawable.warning);// Tentativa de editar atividade encerrada, bloqueada para edicao
                    LBL_MAIN.setText("A Atividade já está encerrada e sua edição não é mais permitida. Confira as Observações registradas na Atividade.");
                    LBL_TASK1.setText("Em caso de dúvida. Contate o Administrador.");
                    BTN_ENVIAR.setVisibility(View.GONE);
                    BTN_ENCERRAR.setVisibility(View.GONE);
                    break;
                default:
                    IMG_STATUS_TASK1.setImageResource(R.drawable.fail);// Erro generico no envio
                    LBL_MAIN.setText("A atividade NÃO foi encerrada, houveram erros no processo de envio. Será necessário reenviar mais tarde.");
                    LBL_TASK1.setText("Documentos Não Enviados");
                    BTN_ENVIAR.setVisibility(View.VISIBLE);
                    BTN_ENCERRAR.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Implemented by the target fragment to receive Audit when BTN_FINISH is pressed.
     */
    public interface dialog_ativ_finishListener {
        void onFinishdialog_ativ_finish(Atividade inputText);
    }

}

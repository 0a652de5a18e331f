/*
 * Closes an action plan together with the server. The caller passes a context and the
 * Atividade_Pda through setAtividade_params. The send button, which works only when the device is
 * connected, runs SendPlanoAsyncTask: the task marks the plan with status "3", fills a missing
 * execution date, sends the plan, and saves it on the device only after the server accepts it. The
 * result view replaces the progress bar with a success or fail icon, and after a failure it shows
 * the send button again. The finish button hands the static Audit to the target fragment when that
 * fragment implements the listener, then dismisses the dialog.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;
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
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

/**
 * Encerramento do Plano de Ação (layout dialog_ativ_finish): envia o registro do plano encerrado
 * (getAUX46, Scope_Finalizing) e, com sucesso, grava ATIVIDADE_PDA e ATIVIDADE no dispositivo.
 */
public class dialog_ativi_pda_finish extends DialogFragment {

    /**
     * Holds the result of the last server send or local save. onPostExecute reads its MESSAGE for
     * the error text, which is why it is a field and not a local of doInBackground.
     */
    StatusCode status = new StatusCode();
    SendPlanoAsyncTask TASK_RUN1;
    Button BTN_ENVIAR, BTN_ENCERRAR, BTN_FINISH;
    LinearLayout LINE_TASK1;
    ProgressBar PROGRESS1;
    ImageView IMG_STATUS_TASK1;
    TextView LBL_TASK1, LBL_MAIN;
    /**
     * Static and replaced by setAtividade_params, so it outlives the recreation of the dialog but
     * is shared by every instance of this class.
     */
    public static Atividade_Pda Audit = new Atividade_Pda();
    Context mContext;

    public void setAtividade_params(Context pContext, Atividade_Pda pAtividade) {
        mContext = pContext;
        Audit = pAtividade;
    }

    public static dialog_ativi_pda_finish newInstance(String title) {
        dialog_ativi_pda_finish frag = new dialog_ativi_pda_finish();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ativ_finish, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog that the system recreates was never given setAtividade_params: it takes its
        // activity, and Audit is static.
        if (mContext == null) mContext = requireActivity();
        LINE_TASK1 = view.findViewById(R.id.LINE_TASK1);
        PROGRESS1 = view.findViewById(R.id.PROGRESS1);
        IMG_STATUS_TASK1 = view.findViewById(R.id.IMG_STATUS_TASK1);
        LBL_TASK1 = view.findViewById(R.id.LBL_TASK1);
        LBL_MAIN = view.findViewById(R.id.LBL_MAIN);
        BTN_ENVIAR = view.findViewById(R.id.BTN_ENVIAR);
        BTN_ENCERRAR = view.findViewById(R.id.BTN_ENCERRAR);
        BTN_FINISH = view.findViewById(R.id.BTN_FINISH);
        // Both task lines start hidden; LINE_TASK1 becomes visible only once a send starts.
        LINE_TASK1.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.LINE_TASK_FIM).setVisibility(View.INVISIBLE);
        // O plano e compartilhado: so se encerra junto com o servidor
        BTN_ENCERRAR.setVisibility(View.GONE);
        LBL_MAIN.setText("Envie o encerramento do Plano de Ação. Após o envio, nenhuma alteração será permitida.");

        BTN_ENVIAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            // Without a connection the click returns without starting a task.
            if (!SystemUtils.isConnected(mContext)) return;
            // Each click creates a new task, because an AsyncTask instance can run only once.
            // onPreExecute hides the send button, which keeps a second click from starting another
            // send while one is running.
            TASK_RUN1 = new SendPlanoAsyncTask();
            TASK_RUN1.execute();
        });

        BTN_FINISH.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            try {
                // A target fragment that does not implement the listener makes this cast throw.
                // The exception is swallowed, so the dialog still dismisses.
                dialog_ativ_finishListener listener = (dialog_ativ_finishListener) getTargetFragment();
                if (listener != null) listener.onFinishdialog_ativ_finish(Audit);
            } catch (Exception ignored) { }
            dismiss();
        });
    }

    public class SendPlanoAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            LINE_TASK1.setVisibility(View.VISIBLE);
            PROGRESS1.setVisibility(View.VISIBLE);
            BTN_ENVIAR.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The status and date are written onto Audit itself before the send, so a retry after
            // a failure sends the same values.
            Audit.ID_STATUS = "3";
            if (DateUtil.isDateTimeInicialNull(Audit.DT_EXECUCAO)) Audit.DT_EXECUCAO = DateUtil.getStrSysDate();
            // The local save runs only when the server answered with CODE 0. A server failure
            // leaves the stored plan as it was, and whichever CODE came last becomes the task's
            // string result.
            status = Atividade_Pda.SetAtividadeOnServer(mContext, Audit, Atividade_Pda.Scope_Finalizing, "0");
            if (status.CODE == 0) status = Atividade_Pda.SetAtividade(mContext, Audit);
            return Integer.toString(status.CODE);
        }

        @Override
        protected void onPostExecute(String result) {
            PROGRESS1.setVisibility(View.INVISIBLE);
            // "0" means the server send and the local save both succeeded. Any other code keeps
            // the error in status.MESSAGE, which the text below uses.
            if (result.equals("0")) {
                IMG_STATUS_TASK1.setImageResource(R.drawable.success);
                LBL_MAIN.setText("O Plano de Ação foi encerrado e enviado para o Servidor.");
                LBL_TASK1.setText("Plano de Ação Encerrado.");
            } else {
                IMG_STATUS_TASK1.setImageResource(R.drawable.fail);
                LBL_MAIN.setText("O Plano de Ação NÃO foi encerrado. Tente mais tarde. Erro: " + status.MESSAGE);
                LBL_TASK1.setText("Plano de Ação Não Enviado");
                // The send button is shown again only on failure, so the user can retry; after a
                // success no further send is offered.
                BTN_ENVIAR.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The target fragment implements this to receive the plan when the finish button is pressed,
     * and it is called whether or not the send succeeded.
     */
    public interface dialog_ativ_finishListener {
        void onFinishdialog_ativ_finish(Atividade atividade);
    }
}

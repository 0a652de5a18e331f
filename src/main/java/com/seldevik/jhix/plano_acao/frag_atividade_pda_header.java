/*
 * Shows and edits the header of one action plan, an Atividade_Pda record chosen by the CD_EMPRESA
 * and CD_ATIVIDADE fragment arguments, and keeps the working copy in the static Audit field. On
 * creation, UpdateDataAsyncTask loads the people who can be picked as auditado, from the server or
 * from local storage if the server returns nothing. It then runs ShowData, which binds views and
 * listeners, and DefineReadOnly, which hides controls by plan status and by whether the user is
 * the plan's auditor. Name and auditado edits are written locally at once and flagged in shared
 * preferences through setStatusPendUI, which drives the share badge. Pull-to-refresh replaces the
 * local copy from the server only while no local change is flagged, and the lifecycle callbacks
 * cancel or restart the background tasks.
 */
package com.seldevik.jhix.plano_acao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Rel;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Atividade_Pessoa;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.data.Future_Call;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.PessoasParam;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.fragment.dialog_observacao;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Hosted by act_ativi_pda_main, whose toolbar title and current page this fragment sets. It is the
 * target of the observation dialog and the closing dialog, and their results come back through the
 * two onFinish callbacks below.
 */
public class frag_atividade_pda_header extends Fragment implements dialog_observacao.dialog_observacaoListener, dialog_ativi_pda_finish.dialog_ativ_finishListener, SwipeRefreshLayout.OnRefreshListener {
    LinearLayout LL_FORM;

    /**
     * Identifiers of the plan being shown. They stay "0" when the fragment has no arguments, and
     * every local and server lookup in this class is keyed by them.
     */
    String CD_EMPRESA = "0";
    String CD_ATIVIDADE = "0";
    Context ctx;
    Button BTN_PENDENCIAS, BTN_PESSOAS, BTN_INICIAR, BTN_OBSERVACAO, BTN_EXCLUIR, BTN_COMPARTILHAR, BTN_FINALIZAR;
    RelativeLayout LL_BTN_EXCLUIR;
    LinearLayout LL_OBSERVACAO, LL_BOTOES2;
    EditText DC_ATIVIDADE;
    TextView DC_ATIVIDADE_RO, ID_STATUS, DT_INCLUSAO, DT_CONCLUSAO, DC_ENVOLVIDOS,
            DC_OBSERVACAO, BADGEVIEW_BTN_INICIAR, BADGEVIEW_BTN_COMPARTILHAR, CBO_CD_PESSOA_AUDITADA_RO;
    MaterialSpinner CBO_CD_PESSOA_AUDITADA;
    TextView txtSemDados;
    SwipeRefreshLayout swipLayout;
    ProgressBar loading_spinner;
    Boolean AceitaPendentes, AceitaNaoAssinado;
    /**
     * Result holder shared by UpdateDataOnServerAsyncTask and IniciarAtividadePostDelayed. The
     * task's onPostExecute reads this field, not the string returned by doInBackground.
     */
    StatusCode status = new StatusCode();
    /**
     * Handles to the running tasks are kept so that onPause and onDestroy can cancel them. Fields
     * that were never assigned are null, and the NullPointerException is swallowed there.
     */
    UpdateDataOnServerAsyncTask TASKUpdateDataOnServer;
    UpdateDataOnServerSilentAsyncTask TASKUpdateDataOnServerSilent;
    DeleteDataOnServerAsyncTask TASKDeleteDataOnServer;
    FetchDataAsyncTask TASKFetch;
    FetchAuditadosAsyncTask TASKFetchAuditados;
    UpdateDataAsyncTask TASKUpdateData;
    ResolvePendingUpdatesAsyncTask TASKResolve;


    /**
     * Static, so the loaded plan is shared with every instance of this class. loadData,
     * FetchDataAsyncTask, UpdateDataOnServerAsyncTask and call_finishAtividade each replace it
     * with a fresh record.
     */
    public static Atividade_Pda Audit;
    public static DTParamDash param = new DTParamDash();

    /**
     * Order matters: spinner item i+1 shows AUDITADO_LIST element i, because item 0 is the
     * "Selecione" placeholder.
     */
    ArrayList<Pessoa_Processo> AUDITADO_LIST;


    private View mContentView;
    /**
     * While false, the name field's TextWatcher ignores changes, so text written by code is not
     * saved back or flagged as a local change.
     */
    Boolean semaforoTextWatcher = false;
    ArrayList<String> resultListPESSOA_AUDITADA = new ArrayList<String>();

    public frag_atividade_pda_header() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views that ShowData binds are looked up later. Only the container, empty-state text,
        // spinner and swipe layout are bound here.
        View view = inflater.inflate(R.layout.frag_atividade_pda_header, container, false);
        ctx = getActivity();
        mContentView = view;
        txtSemDados = mContentView.findViewById(R.id.txtSemDados);
        LL_FORM = mContentView.findViewById(R.id.LL_FORM);

        loading_spinner = mContentView.findViewById(R.id.loading_spinner);
        swipLayout = mContentView.findViewById(R.id.swipLayout);
        swipLayout.setOnRefreshListener(this);

        // Lifts the thread-policy checks so that calls made on the main thread, such as the local
        // and server calls in the click handlers and dialogs, are not flagged or rejected.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A missing key or a failing read leaves the identifier as "0".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                CD_EMPRESA = bundle.getString("CD_EMPRESA", "0");
            } catch (Exception e) {
                CD_EMPRESA = "0";
            }
            try {
                CD_ATIVIDADE = bundle.getString("CD_ATIVIDADE", "0");
            } catch (Exception e) {
                CD_ATIVIDADE = "0";
            }
        }

        // The first load starts before the view is returned, so its onPreExecute already finds
        // loading_spinner and LL_FORM bound.
        TASKUpdateData = new UpdateDataAsyncTask();
        TASKUpdateData.execute();

        return view;
    }

    /**
     * Sets the title through the hosting activity, which must be an act_ativi_pda_main or the cast
     * throws.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((act_ativi_pda_main) ctx).ActivitySetToolbarTitle("Prontuário do Plano de Ação");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Pull-to-refresh. Offline, or while local changes are flagged, it only stops the refresh
     * indicator and leaves the local copy alone.
     */
    @Override
    public void onRefresh() {
        try {
            if (SystemUtils.isConnectedSilent(ctx)) {
                // getPendDataVerify returns true when the share badge is visible. It then shows
                // its save-or-discard dialog, and this pull is not fetched whatever the user
                // chooses.
                if (!getPendDataVerify()) {
                    TASKFetch = new FetchDataAsyncTask();
                    TASKFetch.execute();
                } else {
                    swipLayout.setRefreshing(false);
                    loading_spinner.setVisibility(View.GONE);
                }
            } else {
                swipLayout.setRefreshing(false);
                loading_spinner.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            swipLayout.setRefreshing(false);
        }
    }

    /**
     * Cancels every background task when the fragment leaves the foreground. Each cancel has its
     * own try so that a null task does not keep the others from being cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // The initial load is cancelled only while it is still running. onResume restarts it
            // only when it finds it cancelled, so a load that already finished is not repeated.
            if (TASKUpdateData.getStatus() != AsyncTask.Status.FINISHED) {
                TASKUpdateData.cancel(true);
            }
        } catch (Exception ex) {
        }
        try {
            TASKFetch.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKUpdateDataOnServer.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKDeleteDataOnServer.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKUpdateDataOnServerSilent.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKFetchAuditados.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKResolve.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the same tasks again, here without checking the initial load's status first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            TASKUpdateData.cancel(true);
        } catch (Exception ex) {
        }
        try {
            TASKFetch.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKUpdateDataOnServer.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKDeleteDataOnServer.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKUpdateDataOnServerSilent.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKFetchAuditados.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASKResolve.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the initial load if onPause cancelled it, then replays deferred server calls. These
     * are queued under the key "didChangeAtividadePDA" in Future_Call.
     */
    @Override
    public void onResume() {
        if (TASKUpdateData != null && TASKUpdateData.isCancelled()) {
            TASKUpdateData = new UpdateDataAsyncTask();
            TASKUpdateData.execute();
        }
        try {
            if (SystemUtils.isConnectedSilent(ctx)) {
                // Only a positive count of queued calls starts the replay task. When offline,
                // nothing is checked.
                int pend = Future_Call.GetPendingCount(ctx, "didChangeAtividadePDA");
                if (pend > 0) {
                    TASKResolve = new ResolvePendingUpdatesAsyncTask();
                    TASKResolve.execute();
                }
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * Runs SystemUtils.wakeupForFutureCall off the main thread for the plan-change queue. Nothing
     * in the UI changes when it ends.
     */
    private class ResolvePendingUpdatesAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            SystemUtils.wakeupForFutureCall(ctx, "didChangeAtividadePDA");
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Result of the observation dialog. The text is set on Audit and on the view, and then
     * loadData swaps Audit for the record read from local storage.
     */
    @Override
    public void onFinishdialog_observacao(String content, int resultCode) {
        Audit.DC_OBSERVACAO = content;
        DC_OBSERVACAO.setText(content);
        this.loadData();
        // Shows the share badge directly, without writing the "didChangeAtividadePDA" preference
        // that setStatusPendUI(true) would set.
        BADGEVIEW_BTN_COMPARTILHAR.setVisibility(View.VISIBLE);
    }

    /**
     * Result of the closing dialog. A full reload starts, and DefineReadOnly runs at once on the
     * current Audit. The reload's onPostExecute calls DefineReadOnly again with the fresh record.
     */
    @Override
    public void onFinishdialog_ativ_finish(Atividade atividade) {
        new UpdateDataAsyncTask().execute();
        DefineReadOnly();
    }

    /**
     * Called when act_indicador_edit, started with request code 1, returns. The request code and
     * result are not checked, so any result pushes the plan to the server when online and then
     * redraws from local storage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SystemUtils.isConnectedSilent(ctx)) {
            TASKUpdateDataOnServerSilent = new UpdateDataOnServerSilentAsyncTask();
            TASKUpdateDataOnServerSilent.execute();
        } else {
            Toast.makeText(ctx, "Sem Conexão com a Internet.", Toast.LENGTH_LONG).show();
        }
        // The redraw runs right after the upload starts and does not wait for it, so it shows the
        // local record.
        loadData();
        ShowData();
        DefineReadOnly();
    }

    /**
     * Shows the loading state, does nothing in the background, and then starts a new
     * UpdateDataAsyncTask, which reloads the auditado list and redraws the form.
     */
    private class FetchAuditadosAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading_spinner.setVisibility(View.VISIBLE);
                LL_FORM.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
                loading_spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            TASKUpdateData = new UpdateDataAsyncTask();
            TASKUpdateData.execute();
            if (Objects.equals(result, "NOK")) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes the plan through Atividade_Pda.DeleteAtividade_Pda. On success it goes back to the
     * plan list; otherwise it shows an error.
     */
    private class DeleteDataOnServerAsyncTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result;
            // Any nonzero CODE from the delete call counts as failure.
            if (Atividade_Pda.DeleteAtividade_Pda(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE).CODE != 0) {
                result = "NOK";
            } else {
                result = "OK";
            }

            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (Objects.equals(result, "NOK")) {
                loading_spinner.setVisibility(View.GONE);
                // On this branch result is always "NOK", so the message ends with that text.
                ShowAlertDialog.showAlertDialog(ctx, "Retorno", "Erro na Atualização das informações no Servidor. Erro:" + result, false);
            } else {
                loading_spinner.setVisibility(View.INVISIBLE);
                // The deleted plan's screens leave the back stack, so Back cannot bring them again.
                (Objects.requireNonNull(getActivity())).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                (((act_ativi_pda_main) Objects.requireNonNull(ctx))).setCurrentPage(0);
                Bundle bundle = new Bundle();

                // Opens a fresh list fragment with empty arguments, after page 0 has been selected
                // on the host activity.
                frag_atividade_pda_list mFragment = new frag_atividade_pda_list();
                mFragment.setArguments(bundle);
                FragmentManager manager = (Objects.requireNonNull(getActivity())).getSupportFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                // Tag and back-stack name are the strings given here, and the list is put in
                // R.id.fragment_container.
                trans.replace(R.id.fragment_container, mFragment, "frag_atividade_pda_header");
                trans.addToBackStack("frag_atividade_pda_list");


                trans.commit();

            }
        }
    }

    /**
     * Sends the plan to the server with a progress spinner. On success it clears every change flag
     * and tells the user whether the plan was only saved or also shared.
     */
    private class UpdateDataOnServerAsyncTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // Queued plan-change calls are replayed before this upload.
                SystemUtils.wakeupForFutureCall(ctx, "didChangeAtividadePDA");

                // The record is read again from local storage, so a status set just before by
                // setPlanoEmAndamento in call_atualizar is sent. If that call moves the status off
                // -1, the branch below sends 0 instead of 1.
                Audit = Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);
                // A plan still in edition (status -1) is sent with 1 as the third argument. Any
                // other status is sent with 0. The fourth argument is "0" in both cases.
                if (Integer.parseInt(Audit.ID_STATUS) == -1) {
                    status = Atividade_Pda.SetAtividadeOnServer(ctx, Audit, 1, "0");
                } else {
                    status = Atividade_Pda.SetAtividadeOnServer(ctx, Audit, 0, "0");
                }
                // The returned string is not used. onPostExecute decides from status.CODE, which
                // the catch below sets to -1 on any exception, such as a non-numeric ID_STATUS.
                return Integer.toString(status.CODE);
            } catch (Exception e) {
                status.CODE = -1;
                status.MESSAGE = e.getMessage();
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            loading_spinner.setVisibility(View.GONE);

            // On success, setStatusPendUI(false) resets the four didChange preferences and hides
            // the badge. Any nonzero code leaves the flags set and only shows a generic warning.
            if (status.CODE == 0) {
                loadData();
                ID_STATUS.setText(Audit.getID_STATUS_DESC());
                setStatusPendUI(false);
                // The toast depends on the status re-read by loadData: -1 means saved only,
                // anything else means saved and shared.
                if (Integer.parseInt(Audit.ID_STATUS) == -1) {
                    Toast.makeText(ctx, "Plano de Ação Salvo.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, "Plano de Ação Atualizado e Compartilhado.", Toast.LENGTH_LONG).show();
                }
            } else {
                ShowAlertDialog.showAlertDialog(ctx, "Aviso", "Aconteceu algum problema ao tentar atualizar o plano de ação no servidor. Tente mais tarde", false);
            }
        }
    }

    /**
     * Pushes the stored plan to the server by its identifiers without a spinner. An alert appears
     * only when the call returns a nonzero CODE.
     */
    private class UpdateDataOnServerSilentAsyncTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            if (Atividade_Pda.SetAtividadeOnServer(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE).CODE != 0) {
                return "NOK";
            } else {
                return "OK";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (Objects.equals(result, "NOK")) {
                ShowAlertDialog.showAlertDialog(ctx, "Retorno", "Erro na Atualização das informações no Servidor. Erro:" + result, false);
            }
        }
    }

    /**
     * Initial and full reload. It fetches the people with profiles "1,5,6" who can be auditado,
     * reloads the plan locally, and then rebuilds the whole form.
     */
    private class UpdateDataAsyncTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading_spinner.setVisibility(View.VISIBLE);
                LL_FORM.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
                loading_spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                String result = "OK";
                // The server query uses the wide filter from getPESSOAS_PARAM. "TYPE_AUDITADO" is
                // passed as given.
                AUDITADO_LIST = Pessoa_Processo.GetClienteListFromServer(ctx, getPESSOAS_PARAM("1,5,6"), "TYPE_AUDITADO");
                // A null list from the server falls back to the local profile list. The result
                // becomes "NOK", which later shows the offline toast.
                if (AUDITADO_LIST == null) {
                    AUDITADO_LIST = Pessoa_Processo.getPessoa_Perfil_list(ctx, "1,5,6");
                    result = "NOK";
                }
                // An empty server list also falls back to local data, so a server with no matches
                // reads as offline. Any exception, including one from a null fallback, returns
                // "NOK" too.
                if (AUDITADO_LIST.size() <= 0) {
                    AUDITADO_LIST = Pessoa_Processo.getPessoa_Perfil_list(ctx, "1,5,6");
                    result = "NOK";
                }

                // Loading the plan here, off the main thread, means ShowData in onPostExecute
                // finds Audit already set.
                loadData();
                return result;
            } catch (Exception e) {
                return "NOK";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LL_FORM.setVisibility(View.VISIBLE);
                txtSemDados.setVisibility(View.GONE);
                ShowData();
                DefineReadOnly();
                // The form is shown in both cases, and "NOK" only adds the offline toast.
                // Exceptions during the redraw are swallowed so that the spinner is always hidden
                // at the end.
                if (!result.equals("OK")) {
                    Toast.makeText(ctx, "Dados Off-line. Verifique Conexão.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
            }
            loading_spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh task. It replaces the local plan with the server copy, then redraws from local
     * storage and stops the swipe indicator.
     */
    private class FetchDataAsyncTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // The server copy is saved with SetAtividade(…, 0). If either call throws, the
                // local record stays as it was, and onPostExecute still redraws from it.
                Audit = Atividade_Pda.GetFromServer(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);
                Atividade_Pda.SetAtividade(ctx, Audit, 0);
                return "0";
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The returned "0" or "-1" is not checked, so a failed fetch shows the previous local
            // data with no message.
            loadData();
            ShowData();
            DefineReadOnly();
            swipLayout.setRefreshing(false);
        }
    }


    /**
     * Replaces Audit with the plan from local storage. It returns "NODATA" when the loaded record
     * has no CD_ATIVIDADE, and "OK" otherwise.
     */
    private String loadData() {
        Audit = Atividade_Pda.getAtividade(ctx, this.CD_EMPRESA, this.CD_ATIVIDADE, 0);
        // This assumes getAtividade returns an object even when no row matches, since only its
        // CD_ATIVIDADE is checked for null.
        if (Audit.CD_ATIVIDADE == null) {
            return "NODATA";
        }
        return "OK";
    }

    /**
     * Builds one line per person linked to the plan, each ending with " \n". A person whose
     * relation type is "A" gets " (Moderador)" after the name, e.g. "X (Moderador) \nY \n" for two
     * people where X has type "A".
     */
    private String getNamesEnvolvidos(String CD_EMPRESA, String CD_ATIVIDADE) {
        StringBuilder namesEnv = new StringBuilder();
        ArrayList<Atividade_Pessoa> List = Atividade_Pessoa.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE);
        for (Atividade_Pessoa apes : List) {
            String is_auditor = "";
            if (apes.ID_TIPO_RELACAO.equals("A")) {
                is_auditor = " (Moderador)";
            }
            // Full names come from the local profile records, looked up by each link's own
            // CD_EMPRESA and CD_PESSOA.
            String p_nome = Pessoa_Processo.getPessoa_Perfil(ctx, apes.CD_EMPRESA, apes.CD_PESSOA).DC_NOME_COMPLETO + is_auditor;
            namesEnv.append(p_nome).append(" \n");
        }
        return namesEnv.toString();
    }

    /**
     * Returns true only when Atividade.GetQtPendentes gives zero or less for the plan. An
     * exception leaves it false, which counts as having open mandatory items.
     */
    private boolean verificaQtPendentes() {

        boolean aceita = false;
        try {
            int r = Atividade.GetQtPendentes(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);

            if (r <= 0) {
                aceita = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return aceita;
    }

    /**
     * Saves the plan to the server. A plan in edition (status -1) first asks whether to also share
     * it, while any other status is uploaded at once.
     */
    private void call_atualizar() {
        if (Integer.parseInt(Audit.ID_STATUS) == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Aviso");
            builder.setMessage("Este Plano de Ação está apenas em Edição. Você deseja Salvar e também Compartilhar o Plano com os Envolvidos? O Status do Plano será alterado para EM ANDAMENTO.");
            // "Salvar e Compartilhar" sets the plan in progress locally and then uploads it.
            // Offline, the dialog just closes and nothing changes.
            builder.setPositiveButton("Salvar e Compartilhar", (dialog, which) -> {
                if (SystemUtils.isConnected(ctx)) {
                    try {
                        Atividade_Pda.setPlanoEmAndamento(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                        TASKUpdateDataOnServer = new UpdateDataOnServerAsyncTask();
                        TASKUpdateDataOnServer.execute();
                    } catch (Exception ignored) {
                    }
                }
                dialog.dismiss();
            });
            // "Salvar" uploads with the status unchanged. While it is still -1, the server call
            // gets 1 and the toast says the plan was saved.
            builder.setNegativeButton("Salvar", (dialog, which) -> {
                if (SystemUtils.isConnected(ctx)) {
                    try {
                        TASKUpdateDataOnServer = new UpdateDataOnServerAsyncTask();
                        TASKUpdateDataOnServer.execute();
                    } catch (Exception ignored) {
                    }
                }
                dialog.cancel();

            });
            builder.setNeutralButton("Cancelar", (dialog, which) -> {
                dialog.dismiss();
            });


            // The dialog must be shown before getButton returns its buttons, so the colours are
            // set after show().
            AlertDialog alert = builder.create();
            alert.show();

            Button btn1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextColor(getResources().getColor(R.color.blue_color));

            Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn2.setTextColor(getResources().getColor(R.color.green_color));

            Button btn3 = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn3.setTextColor(ctx.getResources().getColor(R.color.red_color));
        } else {
            // For plans already past edition no dialog is shown. Offline, SystemUtils.isConnected
            // decides and no upload starts.
            if (SystemUtils.isConnected(ctx)) {
                try {
                    TASKUpdateDataOnServer = new UpdateDataOnServerAsyncTask();
                    TASKUpdateDataOnServer.execute();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Checks before opening the closing dialog. A blocked user or a plan with status above 2 is
     * refused outright, while a missing verified location or open mandatory items only add
     * warnings that the user may override.
     */
    private void call_finalizar() {
        Usuario UsuarioLogado = Usuario.GetUsuarioAppDB(ctx);
        // The activity is looked up by CD_ATIVIDADE alone, not together with the company.
        Atividade mAtividade = Atividade.getAtividade(ctx, Audit.CD_ATIVIDADE);
        try {
            boolean aceita = true;
            boolean aceitaAssinatura = true;
            String msg = "";

            // Only the account status "A" may continue, and any other value shows the blocked-user
            // message.
            if (!UsuarioLogado.STATUS_ATIVO.equals("A")) {
                String reason = getResources().getString(R.string.message_user_bloqueado);
                ShowAlertDialog.showAlertDialog(ctx, "Retorno", reason, false);
                return;
            }
            // Status 3 and above is closed. Statuses up to 2 may still be finalized.
            if (Integer.parseInt(mAtividade.ID_STATUS) > 2) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Esta atividade já está encerrada e sua edição não é mais permitida.", false);
                return;
            }

            // Non-numeric coordinates are set to "0" only on this in-memory object, and nothing
            // here saves it.
            try {
                if (!Utility.isNumeric(mAtividade.DC_LATITUDE)) {
                    mAtividade.DC_LATITUDE = "0";
                }
                if (!Utility.isNumeric(mAtividade.DC_LONGITUDE)) {
                    mAtividade.DC_LONGITUDE = "0";
                }
                // Both verified coordinates must be non-empty. A null value throws, and the catch
                // counts it as unverified.
                if ((mAtividade.DC_LATITUDE_VERIFICADA.length() > 0) && (mAtividade.DC_LONGITUDE_VERIFICADA.length() > 0)) {
                    aceitaAssinatura = true;
                } else {
                    aceitaAssinatura = false;
                }
            } catch (Exception ex) {
                aceitaAssinatura = false;
            }
            if (!aceitaAssinatura) {
                // Sem localização verificada: o usuário é avisado antes de finalizar
                msg = msg + "Localização não verificada.\n";
            }

            // Example: no verified location and 3 open mandatory items. msg becomes "Localização
            // não verificada.\nQuestões obrigatórias não respondidas.\n", followed by the warning
            // that no edits are allowed after closing.
            aceita = verificaQtPendentes();
            if (!aceita) {
                msg = msg + "Questões obrigatórias não respondidas.\n";
            }
            // With nothing to warn about, the closing dialog opens without asking. Otherwise "Sim"
            // opens it anyway and "Não" stops.
            if (aceita && aceitaAssinatura) {
                call_finishAtividade();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Pendências");
                builder.setMessage(msg + "Após finalização, nenhuma alteração será permitida. \nDeseja ignorar estes avisos e FINALIZAR mesmo assim?");
                builder.setPositiveButton("Sim", (dialog, which) -> {
                    call_finishAtividade();
                    dialog.dismiss();
                });
                builder.setNegativeButton("Não", (dialog, which) -> {
                    dialog.cancel();
                });

                AlertDialog alert = builder.create();
                alert.show();

                Button btn1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                btn1.setTextColor(getResources().getColor(R.color.colorRiscoGreen));

                Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn2.setTextColor(getResources().getColor(R.color.colorRiscoRed));

            }
        } catch (Exception e) {
            // Any exception in the checks shows a generic error and writes the stack trace to the
            // local log table. The log entry has the current date and this method's name.
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_generic_error), false);
            try {
                String exstack = SystemUtils.getprintStackTrace(e);
                DBController externalDB = new DBController(getContext());
                externalDB.newLog(DateUtil.getStrSysDate(), "frag_atividade_pda_header.call_finalizar", exstack);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reloads the plan from local storage and opens the closing dialog with it. The dialog reports
     * back through onFinishdialog_ativ_finish because this fragment is set as its target.
     */
    private void call_finishAtividade() {
        Audit = Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);

        FragmentManager fm = (Objects.requireNonNull(getActivity())).getSupportFragmentManager();
        dialog_ativi_pda_finish dialogFragment = dialog_ativi_pda_finish.newInstance("Encerramento da Atividade");
        dialogFragment.setAtividade_params(ctx, Audit);
        dialogFragment.setTargetFragment(this, 300);
        dialogFragment.show(fm, "dialog_ativi_pda_finish");
    }

    /**
     * Form check before sharing or finishing. The label argument does not change what is checked.
     */
    private Boolean verifica(String tipo) {
        Boolean result = true;

        // An empty name fails at once, so the auditado check is skipped and only one alert is
        // shown.
        if (DC_ATIVIDADE.getText().toString().equals("")) {
            result = false;
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Defina um nome para este Plano de Ação.", result);
            return result;
        }
        // Index 0 is the "Selecione" placeholder, so only a real person passes.
        if (CBO_CD_PESSOA_AUDITADA.getSelectedIndex() <= 0) {
            result = false;
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione o Auditado.", result);
        }

        return result;
    }

    /**
     * Builds the people filter for the server query, using this plan's company and the given
     * comma-separated profile list.
     */
    private PessoasParam getPESSOAS_PARAM(String Perfis) {
        PessoasParam result = new PessoasParam();
        result.CD_EMPRESA = this.CD_EMPRESA;
        // The person code range, empty text fields and date bounds are written as given. Only the
        // company, status "A" and the profiles narrow the query.
        result.CD_PESSOA_INICIAL = "0";
        result.CD_PESSOA_FINAL = "999999999";
        result.DC_NOME = "";
        result.DC_EMAIL = "";
        result.DC_CPF_CNPJ = "";
        result.DC_TELEFONE = "";
        result.ID_STATUS = "A";
        result.DT_30_DIAS = "2001-01-01";
        result.DT_INICIAL = "2001-01-01";
        result.DT_FINAL = "2100-12-31";
        result.ARRAY_PERFIL = Perfis;
        return result;
    }

    /**
     * Selects the spinner item for the plan's stored auditado and copies the name to the read-only
     * label. Nothing changes when the stored code is 0 or less.
     */
    private void loadPessoaAuditada() {
        int pos = 0;
        if (Integer.parseInt(Audit.CD_PESSOA_AUDITADA) > 0) {
            try {
                for (int i = 0; i < AUDITADO_LIST.size(); i++) {
                    Pessoa_Processo pproc = AUDITADO_LIST.get(i);
                    // Codes are compared as integers, so "007" matches "7". The loop does not stop
                    // at a match, so the last matching entry wins.
                    if (Integer.parseInt(pproc.CD_PESSOA) == Integer.parseInt(Audit.CD_PESSOA_AUDITADA)) {
                        pos = i + 1;
                        CBO_CD_PESSOA_AUDITADA_RO.setText(pproc.DC_NOME_COMPLETO);
                    }
                }
                // Example: the auditado is element 2 of AUDITADO_LIST, so pos is 3. With no match
                // pos stays 0, the placeholder, and a parse error also selects 0.
                CBO_CD_PESSOA_AUDITADA.setSelectedIndex(pos);
            } catch (Exception e) {
                CBO_CD_PESSOA_AUDITADA.setSelectedIndex(0);
            }
        }
    }

    /**
     * Copies the person at spinner position selection into Audit's auditado fields, saves the plan
     * locally and flags it as changed. Position 0 has no list element, so the placeholder with
     * codes "0" is used.
     */
    private void definePessoaAuditada(int selection) {
        Pessoa_Processo mPPR = new Pessoa_Processo();
        mPPR.CD_PESSOA = "0";
        mPPR.CD_EMPRESA = "0";

        try {
            mPPR = AUDITADO_LIST.get(selection - 1);
        } catch (Exception ignored) {
        }

        // Example: DC_ENDERECO "Rua A", DC_NUMERO "10" and an empty DC_COMPLEMENTO give "Rua A,
        // 10". Empty parts are skipped together with their comma.
        String end_auditada = mPPR.DC_ENDERECO;
        if (!mPPR.DC_NUMERO.equals("")) {
            end_auditada = end_auditada + ", " + mPPR.DC_NUMERO;
        }
        if (!mPPR.DC_COMPLEMENTO.equals("")) {
            end_auditada = end_auditada + ", " + mPPR.DC_COMPLEMENTO;
        }

        Audit.CD_PESSOA_AUDITADA = mPPR.CD_PESSOA;
        Audit.CD_EMPRESA_AUDITADA = mPPR.CD_EMPRESA;
        Audit.DC_NOME_AUDITADA = mPPR.DC_NOME_COMPLETO;
        Audit.DC_ENDERECO = end_auditada;
        Audit.DC_BAIRRO = mPPR.DC_BAIRRO;
        Audit.DC_CIDADE = mPPR.DC_CIDADE;
        Audit.DC_UF = mPPR.DC_UF;
        Audit.DC_TELEFONE = mPPR.DC_TELEFONE_FORMATADO;
        Audit.DC_LATITUDE = mPPR.DC_LATITUDE;
        Audit.DC_LONGITUDE = mPPR.DC_LONGITUDE;
        try {
            CBO_CD_PESSOA_AUDITADA_RO.setText(mPPR.DC_NOME_COMPLETO);
            // SetAtividade is called here without the extra int argument that the fetch path
            // passes. A failure shows the exception message and leaves the change unflagged.
            Atividade_Pda.SetAtividade(ctx, Audit);

            setStatusPendUI(true);
        } catch (Exception ex) {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Erro ao tentar gravar Plano. Erro: \n" + ex.getMessage(), false);
        }
    }

    /**
     * Fills the auditado spinner and attaches its selection handling. The two try blocks are
     * separate, so a failure while filling the items still lets the listeners be set.
     */
    private void setupCombos() {
        try {
            ArrayList<String> dataList = new ArrayList<>();
            // The placeholder at index 0 shifts every name by one. loadPessoaAuditada,
            // definePessoaAuditada and verifica all rely on this offset.
            dataList.add("Selecione");
            for (int i = 0; i < AUDITADO_LIST.size(); i++) {
                dataList.add(AUDITADO_LIST.get(i).DC_NOME_COMPLETO);
            }
            CBO_CD_PESSOA_AUDITADA.setItems(dataList);
            CBO_CD_PESSOA_AUDITADA.setSelectedIndex(0);
            loadPessoaAuditada();
        } catch (Exception ignored) {
        }
        try {

            CBO_CD_PESSOA_AUDITADA.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
                // Pendency links of this plan depend on the auditado. Changing the auditado while
                // any exist needs confirmation.
                int conts = Atividade_Indicador_Pendencia_Rel.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE).size();
                if (conts > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Pendências do Auditado");
                    builder.setMessage("Trocando o Auditado, você estará desvinculando as Pendências deste Plano de Ação e deverá refazer os vínculos necessários na Lista de Pendências. \nDeseja continuar com esta alteração?");
                    builder.setPositiveButton("Sim", (dialog, which) -> {

                        // On "Sim" the plan's pendency links are deleted before the new person is
                        // applied, so the user must link pendencies again in the pendency list.
                        Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(ctx, CD_EMPRESA, CD_ATIVIDADE);
                        definePessoaAuditada(position);

                    });
                    builder.setNegativeButton("Não", (dialog, which) -> {
                        // On "Não" the spinner is set back to the stored auditado, since Audit has
                        // not been changed.
                        loadPessoaAuditada();
                        dialog.cancel();
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    Button btn1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn1.setTextColor(getResources().getColor(R.color.colorRiscoGreen));

                    Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn2.setTextColor(getResources().getColor(R.color.colorRiscoRed));

                } else {
                    definePessoaAuditada(position);
                }
            });


            CBO_CD_PESSOA_AUDITADA.setOnNothingSelectedListener(materialSpinner -> {

            });
        } catch (Exception ex) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", ex.getMessage(), false);
        }
    }

    /**
     * Binds every view and listener and fills them from Audit. It runs after each load, so all
     * these lookups and listeners are set up again each time.
     */
    private String ShowData() {
        BTN_PENDENCIAS = mContentView.findViewById(R.id.BTN_PENDENCIAS);
        BTN_PESSOAS = mContentView.findViewById(R.id.BTN_PESSOAS);
        BTN_INICIAR = mContentView.findViewById(R.id.BTN_INICIAR);
        BTN_OBSERVACAO = mContentView.findViewById(R.id.BTN_OBSERVACAO);
        BTN_EXCLUIR = mContentView.findViewById(R.id.BTN_EXCLUIR);
        BTN_COMPARTILHAR = mContentView.findViewById(R.id.BTN_COMPARTILHAR);
        BTN_FINALIZAR = mContentView.findViewById(R.id.BTN_FINALIZAR);

        LL_BTN_EXCLUIR = mContentView.findViewById(R.id.LL_BTN_EXCLUIR);
        LL_OBSERVACAO = mContentView.findViewById(R.id.LL_OBSERVACAO);
        LL_BOTOES2 = mContentView.findViewById(R.id.LL_BOTOES2);


        DC_ATIVIDADE = mContentView.findViewById(R.id.DC_ATIVIDADE);
        DC_ATIVIDADE_RO = mContentView.findViewById(R.id.DC_ATIVIDADE_RO);
        ID_STATUS = mContentView.findViewById(R.id.ID_STATUS);
        DT_INCLUSAO = mContentView.findViewById(R.id.DT_INCLUSAO);
        DT_CONCLUSAO = mContentView.findViewById(R.id.DT_CONCLUSAO);
        DC_ENVOLVIDOS = mContentView.findViewById(R.id.DC_ENVOLVIDOS);
        DC_OBSERVACAO = mContentView.findViewById(R.id.DC_OBSERVACAO);

        BADGEVIEW_BTN_INICIAR = mContentView.findViewById(R.id.BADGEVIEW_BTN_INICIAR);
        BADGEVIEW_BTN_COMPARTILHAR = mContentView.findViewById(R.id.BADGEVIEW_BTN_COMPARTILHAR);

        CBO_CD_PESSOA_AUDITADA = mContentView.findViewById(R.id.CBO_CD_PESSOA_AUDITADA);
        CBO_CD_PESSOA_AUDITADA_RO = mContentView.findViewById(R.id.CBO_CD_PESSOA_AUDITADA_RO);

        // The flag is cleared around setText so the name watcher does not save or flag text that
        // came from the record. On the first call the watcher is only attached further below.
        semaforoTextWatcher = false;
        DC_ATIVIDADE.setText(Audit.DC_ATIVIDADE);
        semaforoTextWatcher = true;

        DC_ATIVIDADE_RO.setText(Audit.DC_ATIVIDADE);
        ID_STATUS.setText(Audit.getID_STATUS_DESC());
        DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_INCLUSAO));
        // The conclusion date starts empty and takes the rejection date, then the execution date.
        // When both are set the execution date is shown, since it is written last.
        DT_CONCLUSAO.setText("");

        DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_INCLUSAO));
        try {
            if (!DateUtil.isDateTimeInicialNull(Audit.DT_REJEICAO)) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_REJEICAO));
            }
        } catch (Exception ignored) {
        }
        try {
            if (!DateUtil.isDateTimeInicialNull(Audit.DT_EXECUCAO)) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_EXECUCAO));
            }
        } catch (Exception ignored) {
        }

        // The people list is read from local storage on every redraw.
        DC_ENVOLVIDOS.setText(getNamesEnvolvidos(CD_EMPRESA, CD_ATIVIDADE));
        DC_OBSERVACAO.setText(Audit.DC_OBSERVACAO);

        setupCombos();

        DC_ATIVIDADE.requestFocus();
        DC_ATIVIDADE.setLongClickable(false);
        DC_ATIVIDADE.setFocusable(true);
        // This listener is the one that writes name edits straight to local storage.
        DC_ATIVIDADE.addTextChangedListener(textWatcher_DC_ATIVIDADE);

        // Each button plays its bounce, and its action runs 600 ms later from a Handler on the
        // main thread.
        BTN_PENDENCIAS.setOnClickListener(v -> {
                    Button_bounce.Bounce(v);
                    new Handler().postDelayed(
                            this::ShowPendenciasPostDelayed, 600);
                }
        );
        BTN_PESSOAS.setOnClickListener(v -> {
                    Button_bounce.Bounce(v);
                    new Handler().postDelayed(
                            this::ShowPessoasPostDelayed, 600);
                }
        );
        BTN_INICIAR.setOnClickListener(v -> {
                    Button_bounce.Bounce(v);
                    new Handler().postDelayed(
                            this::IniciarAtividadePostDelayed, 600);
                }
        );
        BTN_OBSERVACAO.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            // Statuses above 2 block the observation dialog. Otherwise the dialog opens with the
            // current text, and its result returns through onFinishdialog_observacao via the
            // target fragment.
            int status = Integer.parseInt(Audit.ID_STATUS);
            if (status > 2) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Plano de Ação Encerrado e sua edição não é mais permitida.", false);
            } else {
                FragmentManager fm = (Objects.requireNonNull(getActivity())).getSupportFragmentManager();
                dialog_observacao dialogFragment = dialog_observacao.newInstance("Informe de Observação");
                dialogFragment.setDC_OBSERVACAO_CONTENT(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, Audit.DC_OBSERVACAO);
                dialogFragment.setLL_OPCOES_VISIBLE(false);
                dialogFragment.setIsPDA();
                dialogFragment.set_title("Observação Gerais do Plano:");
                dialogFragment.setTargetFragment(this, 300);
                dialogFragment.show(fm, "dialog_observacao");
            }
        });
        // Deletion needs a yes/no confirmation, after which DeleteDataOnServerAsyncTask removes
        // the plan and goes back to the list.
        BTN_EXCLUIR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                    .setTitle("Atenção:")
                    .setMessage("Deseja excluir este plano de ação? Todos os dados relacionados serão descartados permanentemente.")
                    .setPositiveButton("Sim", (dialog, whichButton) -> {
                        dialog.dismiss();
                        TASKDeleteDataOnServer = new DeleteDataOnServerAsyncTask();
                        TASKDeleteDataOnServer.execute();
                    })
                    .setNegativeButton("Não", (dialog, whichButton) -> {
                        dialog.cancel();
                    })
                    .show();
            Button btn1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextColor(getResources().getColor(R.color.colorRiscoGreen));

            Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn2.setTextColor(getResources().getColor(R.color.colorRiscoRed));

        });

        // Finishing requires a connection and a valid form. The two checks return quietly, leaving
        // any message to SystemUtils.isConnected or verifica.
        BTN_FINALIZAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            if (!SystemUtils.isConnected(ctx)) {
                return;
            }
            if (!verifica("FINALIZAR")) {
                return;
            }
            call_finalizar();
        });

        // Sharing goes through the same connection and form checks as finishing, then
        // call_atualizar. getPendDataVerify's "Sim" reaches this path through performClick.
        BTN_COMPARTILHAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);
            if (!SystemUtils.isConnected(ctx)) {
                return;
            }
            if (!verifica("SALVAR")) {
                return;
            }
            call_atualizar();
        });
        // Both flags are reset here, and nothing in this class reads them afterwards.
        AceitaPendentes = false;
        AceitaNaoAssinado = false;
        setBADGEVIEW();
        // A "1" in any of the three change preferences brings the badge back after a redraw.
        // setStatusPendUI(false) in the other case also clears didChangeIndicadorPDA.
        Boolean aceita = isPendUpdate();
        setStatusPendUI(aceita);
        return "OK";
    }


    /**
     * Makes everything visible first and then hides by plan status and user role. Status 2 and
     * above is read-only for everyone, and below that only the user whose COD_USUARIO equals the
     * plan's CD_PESSOA_AUDITOR may edit.
     */
    private void DefineReadOnly() {
        Usuario usuario = Usuario.GetUsuarioAppDB(this.ctx);
        LL_OBSERVACAO.setVisibility(View.VISIBLE);
        BTN_PENDENCIAS.setVisibility(View.VISIBLE);
        BTN_PESSOAS.setVisibility(View.VISIBLE);
        BTN_INICIAR.setVisibility(View.VISIBLE);
        BTN_OBSERVACAO.setVisibility(View.VISIBLE);
        BTN_EXCLUIR.setVisibility(View.VISIBLE);
        BTN_COMPARTILHAR.setVisibility(View.VISIBLE);
        BTN_FINALIZAR.setVisibility(View.VISIBLE);
        DC_ATIVIDADE.setVisibility(View.VISIBLE);
        DC_ATIVIDADE_RO.setVisibility(View.VISIBLE);

        boolean readOnlyBTNFinalizar = false;
        // Status 1 or less shows the delete button, and the button row is given a weight sum of 4.
        // Higher statuses hide it and use 3.
        int status = Integer.parseInt(Audit.ID_STATUS);
        if (status <= 1) {
            LL_BOTOES2.setWeightSum(4);
            LL_BTN_EXCLUIR.setVisibility(View.VISIBLE);
            readOnlyBTNFinalizar = false;
        } else {
            LL_BOTOES2.setWeightSum(3);
            LL_BTN_EXCLUIR.setVisibility(View.GONE);
            readOnlyBTNFinalizar = false;
        }

        // Codes are compared as integers. A non-numeric value throws here, and the callers' try
        // blocks or the crash path decide what follows.
        boolean isAuditor = (Integer.parseInt(usuario.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR));

        // Example: status 2 hides the start, observation, delete, share and finish buttons, so the
        // plan can only be viewed, even by the auditor.
        if (Integer.parseInt(Audit.ID_STATUS) >= 2) {
            readOnlyBTNFinalizar = true;
        }

        // Non-auditors on an open plan also lose the people button, while read-only plans keep it.
        // Both show the read-only name and auditado labels.
        if (readOnlyBTNFinalizar) {
            BTN_INICIAR.setVisibility(View.GONE);
            BTN_OBSERVACAO.setVisibility(View.GONE);
            BTN_EXCLUIR.setVisibility(View.GONE);
            BTN_COMPARTILHAR.setVisibility(View.GONE);
            BTN_FINALIZAR.setVisibility(View.GONE);
            DC_ATIVIDADE.setVisibility(View.GONE);
            DC_ATIVIDADE_RO.setVisibility(View.VISIBLE);
            CBO_CD_PESSOA_AUDITADA.setVisibility(View.GONE);
            CBO_CD_PESSOA_AUDITADA_RO.setVisibility(View.VISIBLE);
        } else if (isAuditor) {
            DC_ATIVIDADE.setVisibility(View.VISIBLE);
            DC_ATIVIDADE_RO.setVisibility(View.GONE);
            CBO_CD_PESSOA_AUDITADA.setVisibility(View.VISIBLE);
            CBO_CD_PESSOA_AUDITADA_RO.setVisibility(View.GONE);
        } else {
            DC_ATIVIDADE.setVisibility(View.GONE);
            DC_ATIVIDADE_RO.setVisibility(View.VISIBLE);
            CBO_CD_PESSOA_AUDITADA.setVisibility(View.GONE);
            CBO_CD_PESSOA_AUDITADA_RO.setVisibility(View.VISIBLE);

            BTN_PESSOAS.setVisibility(View.GONE);
            BTN_INICIAR.setVisibility(View.GONE);
            BTN_OBSERVACAO.setVisibility(View.GONE);
            BTN_EXCLUIR.setVisibility(View.GONE);
            BTN_COMPARTILHAR.setVisibility(View.GONE);
            BTN_FINALIZAR.setVisibility(View.GONE);
        }
        // A badge is hidden with its button, so no count or change marker shows on a button that
        // is not there.
        if (BTN_INICIAR.getVisibility() == View.GONE) {
            BADGEVIEW_BTN_INICIAR.setVisibility(View.GONE);
        }
        if (BTN_COMPARTILHAR.getVisibility() == View.GONE) {
            BADGEVIEW_BTN_COMPARTILHAR.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the number of open mandatory items on the start button while the status is below 2. A
     * count of zero or less, or status 2 and above, hides it.
     */
    private void setBADGEVIEW() {
        try {
            int status = Integer.parseInt(Audit.ID_STATUS);
            if (status >= 2) {
                BADGEVIEW_BTN_INICIAR.setVisibility(View.GONE);
            } else {
                // Example: 4 open items show "4", formatted with the device's default locale.
                int conts = Atividade.GetQtPendentes(getActivity(), Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                if (conts <= 0) {
                    BADGEVIEW_BTN_INICIAR.setVisibility(View.GONE);
                } else {
                    BADGEVIEW_BTN_INICIAR.setVisibility(View.VISIBLE);
                    BADGEVIEW_BTN_INICIAR.setText(String.format(Locale.getDefault(), "%d", conts));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the people check list for this plan in the fragment container, with slide animations
     * and a back-stack entry so Back returns here.
     */
    private void ShowPessoasPostDelayed() {
        Bundle bundle = new Bundle();
        bundle.putString("CD_EMPRESA", CD_EMPRESA);
        bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);

        frag_pessoa_list_check mFragment = new frag_pessoa_list_check();
        mFragment.setArguments(bundle);
        (Objects.requireNonNull(this.getActivity())).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container, mFragment, "frag_atividade_pda_header").addToBackStack(null)
                .commit();

    }

    /**
     * Marks the plan as in progress locally and opens act_indicador_edit for it with request code
     * 1. Statuses above 2 are refused.
     */
    private void IniciarAtividadePostDelayed() {
        if (Integer.parseInt(Audit.ID_STATUS) > 2) {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Este Plano já está encerrada e sua edição não é mais permitida.", false);
        } else {
            // The result goes into the shared status field. A negative code is only logged, and
            // the editor still opens.
            status = Atividade_Pda.setPlanoEmAndamento(ctx, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            if (status.CODE < 0) {
                Log.i("status", Integer.toString(status.CODE));
                Log.i("MESSAGE", status.MESSAGE);
            }


            try {
                Intent addAtividade = new Intent(ctx, act_indicador_edit.class);
                addAtividade.putExtra("CD_EMPRESA", Audit.CD_EMPRESA);
                addAtividade.putExtra("CD_ATIVIDADE", Audit.CD_ATIVIDADE);
                addAtividade.putExtra("CD_CLASSE", "0");
                addAtividade.putExtra("CD_INDICADOR", "0");
                addAtividade.putExtra("ISPDA", "1");
                // "ISPDA" "1" and the zero class and indicator codes are passed as given. The
                // editor's return reaches onActivityResult, which uploads the plan and redraws.
                startActivityForResult(addAtividade, 1);
                (Objects.requireNonNull(getActivity())).overridePendingTransition(R.anim.grow_from_bottom, R.anim.pump_top);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Opens the pendency check list filtered by the plan's auditado. Both the stored auditado code
     * and the spinner selection must be above 0, otherwise a message asks for the auditado first.
     */
    private void ShowPendenciasPostDelayed() {
        if (Integer.parseInt(Audit.CD_PESSOA_AUDITADA) > 0 && CBO_CD_PESSOA_AUDITADA.getSelectedIndex() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("CD_EMPRESA", CD_EMPRESA);
            bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);
            bundle.putString("CD_PESSOA_AUDITADA", Audit.CD_PESSOA_AUDITADA);

            frag_pendencia_list_check mFragment = new frag_pendencia_list_check();
            mFragment.setArguments(bundle);
            (Objects.requireNonNull(this.getActivity())).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.fragment_container, mFragment, "frag_atividade_pda_header").addToBackStack(null)
                    .commit();
        } else {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Primeiro você precisa definir quem é o auditado para depois poder listar suas pendências.", true);
        }
    }


    /**
     * Listener que fecha o teclado quando o campo perde o foco.
     */
    private class CloseLostFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The keyboard is closed only on focus loss, using the window token of the view that
            // lost focus.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }


    /**
     * Each change to the name is written at once to the local plan and to Audit, and the plan is
     * flagged for sharing. Text set while semaforoTextWatcher is false is ignored.
     */
    TextWatcher textWatcher_DC_ATIVIDADE = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (semaforoTextWatcher) {
                Atividade_Pda.setDC_ATIVIDADE(ctx, CD_EMPRESA, CD_ATIVIDADE, s.toString());
                Audit.DC_ATIVIDADE = s.toString();
                setStatusPendUI(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };


    /**
     * True when any of the person, pendency or plan change preferences holds "1".
     * didChangeIndicadorPDA is not checked here.
     */
    public Boolean isPendUpdate() {
        Boolean result = false;
        String didChangePessoaPDA = Preference.getString(ctx, "didChangePessoaPDA");
        String didChangePendenciaPDA = Preference.getString(ctx, "didChangePendenciaPDA");
        String didChangeAtividadePDA = Preference.getString(ctx, "didChangeAtividadePDA");
        if ((didChangePessoaPDA.equals("1")) || (didChangePendenciaPDA.equals("1")) || (didChangeAtividadePDA.equals("1"))) {
            result = true;
        }
        return result;
    }

    /**
     * Guards actions that would overwrite local edits. When the share badge is visible it asks
     * whether to save and returns true, otherwise false; the return value does not depend on the
     * answer.
     */
    public Boolean getPendDataVerify() {
        if (this.BADGEVIEW_BTN_COMPARTILHAR.getVisibility() == View.VISIBLE) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setTitle("Atenção:");
            builder1.setMessage("Este plano de ação foi alterado. Se sair do prontuário ou requisitar a última versão salva, as alterações locais serão perdidas. \nEscolha SIM para salvar as alterações efetuadas.\nEscolha NÃO para descartar este aviso.");

            builder1.setPositiveButton(
                    "Sim",
                    (dialog, id) -> {
                        // Compartilhar is clicked; flags are cleared only after a successful upload. That click runs
                        // the connection check and verifica again before call_atualizar.
                        dialog.dismiss();
                        BTN_COMPARTILHAR.performClick();
                    });

            builder1.setNegativeButton(
                    "Não",
                    (dialog, id) -> {
                        dialog.cancel();
                        // "Não" hides the badge and clears the flags but keeps the edits in local
                        // storage. The next pull-to-refresh then passes this check and replaces
                        // them with the server copy.
                        setStatusPendUI(false);
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
            Button btn1 = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextColor(getResources().getColor(R.color.colorRiscoGreen));

            Button btn2 = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn2.setTextColor(getResources().getColor(R.color.colorRiscoRed));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks local changes: true shows the share badge and sets only the plan flag. false hides the
     * badge and resets all four change preferences, which is done after a successful upload or
     * when the user discards the warning.
     */
    public void setStatusPendUI(Boolean exist) {
        if (exist) {
            BADGEVIEW_BTN_COMPARTILHAR.setVisibility(View.VISIBLE);
            Preference.setString(ctx, "didChangeAtividadePDA", "1");

        } else {
            BADGEVIEW_BTN_COMPARTILHAR.setVisibility(View.GONE);
            Preference.setString(ctx, "didChangePessoaPDA", "0");
            Preference.setString(ctx, "didChangePendenciaPDA", "0");
            Preference.setString(ctx, "didChangeIndicadorPDA", "0");
            Preference.setString(ctx, "didChangeAtividadePDA", "0");

        }
    }


}

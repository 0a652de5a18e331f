/*
 * Shows the pending items linked to one plan activity, combining locally stored pending-item
 * relations with the pending-item records fetched from the server for the audited person. Two
 * background tasks fill the shared lists Pend_Rel_List and Pend_Server_List. LoadDataAsyncTask
 * reads local relations and server records. FetchDataAsyncTask, started by swipe-to-refresh, first
 * replaces the local relations with the server copy. Both tasks end in loadData, which also runs
 * when a didReceiveData local broadcast arrives and rebuilds the adapter from whatever the lists
 * hold. A long press on a row opens a bottom sheet with the details of that pending item.
 */
package com.seldevik.jhix.plano_acao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Processo;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Rel;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

public class frag_pendencia_list_check extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View mContentView;
    ProgressBar loading_spinner;
    SwipeRefreshLayout swipLayout;
    TextView txtSemDados;
    /**
     * Rebuilt from scratch on every loadData call rather than updated in place.
     */
    row_item_pendencia_check adapter;
    ListView listView;
    Context ctx;
    /**
     * Only set by onRefresh, so it stays null until the first swipe; the cancel calls in onPause
     * and onDestroy are wrapped in try blocks to absorb that.
     */
    FetchDataAsyncTask TASKFetch;


    /**
     * Both lists start empty, so a loadData call before any task finishes shows the no-data text.
     * They are replaced (not mutated) by the background threads and read on the main thread in
     * loadData.
     */
    ArrayList<Atividade_Indicador_Pendencia_Rel> Pend_Rel_List = new ArrayList<>();
    ArrayList<Atividade_Indicador_Pendencia_Processo> Pend_Server_List = new ArrayList<>();
    LoadDataAsyncTask TASK;

    /**
     * The three codes default to "0" and are overwritten from the fragment arguments in
     * onCreateView; they keep "0" when there are no arguments, a key is absent or reading it
     * throws.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";
    private String CD_PESSOA_AUDITADA = "0";

    public frag_pendencia_list_check() {
        // Required empty public constructor
    }

    @Override public void onSaveInstanceState(@NonNull Bundle savedInstanceState) { super.onSaveInstanceState(savedInstanceState); }

    /**
     * Without a connection the refresh spinner is stopped at once; otherwise it keeps spinning
     * until FetchDataAsyncTask reaches loadData, which stops it.
     */
    @Override public void onRefresh() {
        try {
            if (SystemUtils.isConnectedSilent(ctx)) { TASKFetch = new FetchDataAsyncTask(); TASKFetch.execute(); }
            else { swipLayout.setRefreshing(false); }
        } catch (Exception ex) { swipLayout.setRefreshing(false); }
    }

    /**
     * Cancelling with interrupt stops pending results from reaching loadData after the fragment
     * leaves the screen; onResume registers the receiver again.
     */
    @Override public void onPause() {
        super.onPause();
        try { TASK.cancel(true); } catch (Exception ex) { }         // Cancela a task em execução...
        try { TASKFetch.cancel(true); } catch (Exception ex) { }    // Cancela a task em execução...
        this.unregisterReceivers();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        try { TASK.cancel(true); } catch (Exception ex) {  }        // Cancela a task em execução...
        try { TASKFetch.cancel(true); } catch (Exception ex) { }    // Cancela a task em execução...
        try { LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidReceiveData); } catch (Exception ex) { }
    }

    /**
     * The list is re-enabled after 500 ms in case a long press disabled it just before the
     * fragment was paused, and the spinner shown in onCreateView is hidden.
     */
    @Override public void onResume() {
        try {
            (new Handler()).postDelayed(() -> listView.setEnabled(true), 500);
            loading_spinner.setVisibility(View.GONE);
        } catch (Exception ex) {}
        this.registerReceivers();
        super.onResume();
    }

    /**
     * Any activity result reloads the data, whatever the request or result code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TASK = new LoadDataAsyncTask(); TASK.execute();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_pendencia_list_check, container, false);

        // The activity is kept as ctx because the background tasks, the receiver and the dialog
        // all use it after this method returns.
        ctx = getActivity();
        mContentView = rootView; loading_spinner = mContentView.findViewById(R.id.loading_spinner); txtSemDados = mContentView.findViewById(R.id.txtSemDados); swipLayout = mContentView.findViewById(R.id.swipLayout);
        txtSemDados.setVisibility(View.GONE); loading_spinner.setVisibility(View.VISIBLE); swipLayout.setOnRefreshListener(this);

        Bundle args = getArguments();
        if (args != null) {
            // -----------------------------------------------------------------------------------------
            try { CD_EMPRESA = args.getString("CD_EMPRESA", "0"); }
            catch (Exception ex) { CD_EMPRESA = "0"; }
            // -----------------------------------------------------------------------------------------
            try { CD_ATIVIDADE = args.getString("CD_ATIVIDADE", "0"); }
            catch (Exception ex) { CD_ATIVIDADE = "0"; }
            // -----------------------------------------------------------------------------------------
            try { CD_PESSOA_AUDITADA = args.getString("CD_PESSOA_AUDITADA", "0"); }
            catch (Exception ex) { CD_PESSOA_AUDITADA = "0"; }
            // -----------------------------------------------------------------------------------------
        }

        // Registers here and again in onResume, each time for the same receiver object.
        this.registerReceivers();

        // Inflate the layout for this fragment
        return rootView;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((act_ativi_pda_main) Objects.requireNonNull(getActivity())).ActivitySetToolbarTitle("Pendências Relacionadas");

        listView = view.findViewById(R.id.list);

        // The first load runs only when SystemUtils.isConnected reports a connection, because
        // LoadDataAsyncTask always calls the server; offline, the lists stay empty until a refresh
        // or broadcast.
        if (SystemUtils.isConnected(getContext())) { TASK = new LoadDataAsyncTask(); TASK.execute(); }
    }

    /**
     * A didReceiveData broadcast only redraws from the lists already in memory; it does not start
     * a task, so no new data is read.
     */
    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent!=null) {
                try { loadData(); } catch (Exception ex) {}
            }
        }
    };

    private void registerReceivers() { try { LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData")); } catch (Exception ex) {} }

    private void unregisterReceivers() { try { LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidReceiveData); } catch (Exception ex) {} }

    /**
     * Server-first refresh. The steps run in order: fetch the activity, delete its local
     * relations, store the relations that came back, re-read them and fetch the server records. If
     * any step throws, the result is "-1" and the later steps are skipped, but onPostExecute still
     * calls loadData with the lists as they were.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override protected void onPreExecute() { super.onPreExecute(); }

        @Override protected String doInBackground(Void... voids) {
            try {
                Atividade_Pda item = Atividade_Pda.GetFromServer(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);

                Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(ctx, CD_EMPRESA, CD_ATIVIDADE);
                Atividade_Indicador_Pendencia_Rel.SetAtividade_Indicador_Pendencia_Rel(ctx, item.ATIVIDADE_INDICADOR_PENDENCIA_RELS);
                Pend_Rel_List = Atividade_Indicador_Pendencia_Rel.GetList(getActivity(), CD_EMPRESA, CD_ATIVIDADE);
                Pend_Server_List = Atividade_Indicador_Pendencia_Processo.GetListFromServer(getActivity(), CD_ATIVIDADE, CD_PESSOA_AUDITADA);
                return "0";
            } catch (Exception err) { return "-1"; }
        }

        @Override protected void onPostExecute(String result) { loadData(); }
    }

    /**
     * Reads relations from local storage and records from the server. A failure returns "-1", and
     * the lists keep their previous contents for loadData.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() { super.onPreExecute(); loading_spinner.setVisibility(View.VISIBLE); }

        @Override protected String doInBackground(Void... voids) {
            try {
                Pend_Rel_List = Atividade_Indicador_Pendencia_Rel.GetList(getActivity(), CD_EMPRESA, CD_ATIVIDADE);
                Pend_Server_List = Atividade_Indicador_Pendencia_Processo.GetListFromServer(getActivity(), CD_ATIVIDADE, CD_PESSOA_AUDITADA);
                return "0";
            } catch (Exception err) { return "-1"; }
        }

        @Override protected void onPostExecute(String result) { loadData(); }
    }

    /**
     * Runs on the main thread after each task and on each broadcast. The no-data text shows only
     * when both lists are empty. For example, 0 relations and 3 server records still build the
     * adapter. Any exception, such as a null listView, also shows the no-data text. The spinner
     * and refresh indicator are always stopped at the end.
     */
    private void loadData() {
        try {
            if (Pend_Rel_List.size() <= 0 && Pend_Server_List.size() <= 0) {
                // ------------------------------------------------------------------------------------------------------------------------------------------
                // Não existem dados para mostrar, então, apresenta o TextView de "Sem Dados"...
                // ------------------------------------------------------------------------------------------------------------------------------------------
                txtSemDados.setVisibility(View.VISIBLE);
            } else {
                // ------------------------------------------------------------------------------------------------------------------------------------------
                // Esconde o TextView de "Sem Dados"...
                // ------------------------------------------------------------------------------------------------------------------------------------------
                txtSemDados.setVisibility(View.GONE);
                // ------------------------------------------------------------------------------------------------------------------------------------------
                // Carrega o Adapter e toda a ListView com os dados...
                // ------------------------------------------------------------------------------------------------------------------------------------------
                Atividade_Pda atividade;
                // The activity is read again on each redraw and passed to the adapter with both
                // lists.
                atividade = Atividade_Pda.getAtividade(getActivity(), CD_EMPRESA, CD_ATIVIDADE, 0);
                adapter = new row_item_pendencia_check(getActivity(), CD_EMPRESA, CD_ATIVIDADE, atividade, Pend_Server_List, Pend_Rel_List);
                listView.setAdapter(adapter); listView.setLongClickable(true);
                // -------------------------------------------------------------------------------------------
                listView.setOnItemLongClickListener((parent, view, position, id) -> {
                    listView.setEnabled(false);
                    Utility.playAnimation(ctx, view, R.anim.pump_bottom, 400);
                    // The row position is used directly as an index into Pend_Server_List. For
                    // example, a long press at position 2 disables the list, plays pump_bottom for
                    // 400 ms, opens Pend_Server_List.get(2) and re-enables the list 1000 ms later.
                    openDialog(Pend_Server_List.get(position));
                    (new Handler()).postDelayed(() -> listView.setEnabled(true), 1000);
                    return true;
                });
                // ------------------------------------------------------------------------------------------------------------------------------------------
            }
        } catch (Exception ex) { txtSemDados.setVisibility(View.VISIBLE); }
        loading_spinner.setVisibility(View.GONE); swipLayout.setRefreshing(false);
    }

    /**
     * Builds a bottom sheet for one pending record. The text fields are cleared first and then
     * filled from the record.
     */
    private void openDialog(Atividade_Indicador_Pendencia_Processo item ) {
        View view = getLayoutInflater().inflate(R.layout.bottom_menu_pend_detail, null);
        BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme); dialog.setContentView(view);
        ImageView btnClose = view.findViewById(R.id.btnClose);
        TextView dtInclusao = view.findViewById(R.id.DT_INCLUSAO);
        TextView dtConclusao = view.findViewById(R.id.DT_CONCLUSAO);
        TextView dcPendencia = view.findViewById(R.id.DC_PENDENCIA);
        TextView cboCdPessoaAuditor = view.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        TextView dcObservacao = view.findViewById(R.id.DC_OBSERVACAO);
        TextView dcAcao = view.findViewById(R.id.DC_ACAO);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dtInclusao.setText("");
        dtConclusao.setText("");
        dcPendencia.setText("");
        cboCdPessoaAuditor.setText("");
        dcObservacao.setText("");
        dcAcao.setText("");

        dcPendencia.setText(item.DC_PENDENCIA);
        cboCdPessoaAuditor.setText(item.DC_NOME_PESSOA_AUDITOR);
        dcObservacao.setText(item.DC_OBSERVACAO);
        dcAcao.setText(item.DC_ACAO);

        try {
            // An unset or empty inclusion date falls back to the current system date, so this
            // field is never left blank unless DateUtil throws.
            if (!DateUtil.isDateTimeInicialNull(item.DT_INCLUSAO) && !item.DT_INCLUSAO.equals("")) {
                dtInclusao.setText(DateUtil.DatetimeToDateStr(item.DT_INCLUSAO));
            } else {
                dtInclusao.setText(DateUtil.DatetimeToDateStr(DateUtil.getStrSysDate()));
            }
        } catch (Exception ex) {}

        try {
            // An unset or empty conclusion date shows blank, and the record's DT_CONCLUSAO is
            // reset to DateUtil.DateTimeInicialNull(). This changes the object held in
            // Pend_Server_List.
            if (!DateUtil.isDateTimeInicialNull(item.DT_CONCLUSAO) && !item.DT_CONCLUSAO.equals("")) {
                dtConclusao.setText(DateUtil.DatetimeToDateStr(item.DT_CONCLUSAO));
            } else {
                dtConclusao.setText("");
                item.DT_CONCLUSAO = DateUtil.DateTimeInicialNull();
            }
        } catch (Exception ex) {}

        try {
            if (!DateUtil.isDateTimeInicialNull(item.DT_ATUALIZACAO) && !item.DT_ATUALIZACAO.equals("")) {
                ;
            } else {
                ;
            }
        } catch (Exception ex) {}
        // ------------------------------------------------------------------------------------------------------------------------------------------

        dialog.show();
    }

}

/*
 * Shows the people who can take part in one plan activity, next to the people already linked to
 * it. Pessoa_Server_List holds the candidate people (profiles "2,3,7"), and Pessoa_Rel_List holds
 * the local activity-person links. LoadDataAsyncTask runs on every view creation, reads the local
 * candidate list and calls the server only when that list is empty. FetchDataAsyncTask, started by
 * swipe-to-refresh, replaces the local links with the server copy and refetches the candidates.
 * Both tasks and the didReceiveData broadcast end in loadData, which rebuilds the adapter.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Atividade_Pessoa;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.PessoasParam;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Objects;

public class frag_pessoa_list_check extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View mContentView;
    ProgressBar loading_spinner;
    SwipeRefreshLayout swipLayout;
    TextView txtSemDados;
    row_item_pessoa_check adapter;
    ListView listView;
    Context mContext;
    /**
     * Stays null until the first swipe refresh; the cancel calls in onPause and onDestroy are
     * wrapped in try blocks for that case.
     */
    FetchDataAsyncTask TASKFetch;

    /**
     * Replaced by the background tasks and read on the main thread in loadData; both start empty.
     */
    ArrayList<Atividade_Pessoa> Pessoa_Rel_List = new ArrayList<>();
    ArrayList<Pessoa_Processo> Pessoa_Server_List = new ArrayList<>();
    LoadDataAsyncTask TASK;

    /**
     * Both codes default to "0" and are overwritten from the fragment arguments in onCreateView.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";

    public frag_pessoa_list_check() { }

    @Override public void onSaveInstanceState(@NonNull Bundle savedInstanceState) { super.onSaveInstanceState(savedInstanceState); }

    /**
     * Without a connection the refresh indicator stops immediately; otherwise loadData stops it
     * when the fetch ends.
     */
    @Override public void onRefresh() {
        try {
            if (SystemUtils.isConnectedSilent(mContext)) { TASKFetch = new FetchDataAsyncTask(); TASKFetch.execute(); } else { swipLayout.setRefreshing(false); }
        } catch (Exception ex) { swipLayout.setRefreshing(false); }
    }

    @Override public void onPause() {
        super.onPause();
        try { TASK.cancel(true); } catch (Exception ex) { }         // Cancela a task em execução...
        try { TASKFetch.cancel(true); } catch (Exception ex) { }    // Cancela a task em execução...
        // The receiver is registered in onCreateView and registered again in onResume.
        try { LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidReceiveData); } catch (Exception ex) {  }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        try { TASK.cancel(true); } catch (Exception ex) { }             // Cancela a task em execução...
        try { TASKFetch.cancel(true); } catch (Exception ex) { }        // Cancela a task em execução...
        try { LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidReceiveData); } catch (Exception ex) { }
    }

    @Override public void onResume() {
        try {
            (new Handler()).postDelayed(() -> listView.setEnabled(true), 500);
            loading_spinner.setVisibility(View.GONE);
        } catch (Exception ex) {}
        try {
            // Unregistering first removes the registration made in onCreateView, so the receiver
            // holds one registration and loadData runs once per broadcast.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(ondidReceiveData);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
        } catch (Exception ex) {}
        super.onResume();
    }

    /**
     * Any activity result reloads the data, regardless of request or result code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TASK = new LoadDataAsyncTask(); TASK.execute();
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) { return super.onOptionsItemSelected(item); }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pessoa_list_check, container, false);

        // The activity is stored as mContext for the receiver registration and the refresh
        // connectivity check.
        mContext = getActivity();
        mContentView = rootView; loading_spinner = mContentView.findViewById(R.id.loading_spinner); txtSemDados = mContentView.findViewById(R.id.txtSemDados); swipLayout = mContentView.findViewById(R.id.swipLayout);
        txtSemDados.setVisibility(View.GONE); loading_spinner.setVisibility(View.VISIBLE); swipLayout.setOnRefreshListener(this);

        Bundle args = getArguments();
        if (args != null) {
            try { CD_EMPRESA = args.getString("CD_EMPRESA", "0"); }
            catch (Exception ex) { CD_EMPRESA = "0"; }

            try { CD_ATIVIDADE = args.getString("CD_ATIVIDADE", "0"); }
            catch (Exception ex) { CD_ATIVIDADE = "0"; }
        }

        try { LocalBroadcastManager.getInstance(mContext).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData")); } catch (Exception ex) {}

        // Inflate the layout for this fragment
        return rootView;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((act_ativi_pda_main) Objects.requireNonNull(getActivity())).ActivitySetToolbarTitle("Participantes do Plano");
        listView = view.findViewById(R.id.list);
        // The first load reads local data first, so it also runs offline.
        TASK = new LoadDataAsyncTask(); TASK.execute();
    }

    /**
     * A broadcast redraws from the lists in memory and starts no task.
     */
    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent!=null) { try { loadData(); } catch (Exception ignored) {} }
        }
    };

    /**
     * Steps run in order: fetch the activity from the server, delete its local person links, store
     * the returned links, re-read them, then fetch the candidates from the server with
     * TYPE_AUDITOR. An exception skips the remaining steps and returns "-1", but loadData still
     * redraws.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() { super.onPreExecute(); }

        @Override protected String doInBackground(Void... voids) {
            try {
                Atividade_Pda item = Atividade_Pda.GetFromServer(getActivity(), CD_EMPRESA, CD_ATIVIDADE, 0);
                Atividade_Pessoa.DeleteAtividade_Pessoa(getActivity(), CD_EMPRESA, CD_ATIVIDADE);
                Atividade_Pessoa.SetAtividade_Pessoa(getActivity(), item.ATIVIDADE_PESSOAS);
                Pessoa_Rel_List = Atividade_Pessoa.GetList(getActivity(), CD_EMPRESA, CD_ATIVIDADE);
                Pessoa_Server_List = Pessoa_Processo.GetClienteListFromServer(getActivity(), getPESSOAS_PARAM("2,3,7"), "TYPE_AUDITOR");
                return "0";
            } catch (Exception err) { return "-1"; }
        }

        @Override protected void onPostExecute(String result) { loadData(); }
    }

    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() { super.onPreExecute(); loading_spinner.setVisibility(View.VISIBLE); }

        @Override protected String doInBackground(Void... voids) {
            try {
                Pessoa_Rel_List = Atividade_Pessoa.GetList(getActivity(), CD_EMPRESA, CD_ATIVIDADE);

                // Local candidate list for profiles "2,3,7"; it is the same profile string passed
                // to getPESSOAS_PARAM below.
                Pessoa_Server_List = Pessoa_Processo.getPessoa_Perfil_list(getActivity(), "2,3,7");

                // The server is called only when no local candidates exist. For example, 5 local
                // people means no network call, while 0 local people triggers
                // GetClienteListFromServer.
                if (Pessoa_Server_List.size() <= 0) {
                    Pessoa_Server_List = Pessoa_Processo.GetClienteListFromServer(getActivity(), getPESSOAS_PARAM("2,3,7"), "TYPE_AUDITOR");
                }

                return "0";
            } catch (Exception err) { return "-1"; }
        }

        @Override protected void onPostExecute(String result) { loadData(); }
    }

    /**
     * Only the candidate list decides the no-data text, so an activity with no linked people still
     * shows its candidates. An exception also shows the no-data text. The spinner and refresh
     * indicator are always stopped afterwards.
     */
    private void loadData() {
        try {
            if (Pessoa_Server_List.size() <= 0) {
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
                atividade = Atividade_Pda.getAtividade(getActivity(), CD_EMPRESA, CD_ATIVIDADE, 0);
                // The adapter gets both lists plus the activity read again from local storage on
                // each redraw.
                adapter = new row_item_pessoa_check(Pessoa_Server_List, Pessoa_Rel_List, getActivity(), CD_EMPRESA, CD_ATIVIDADE, atividade);
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) { txtSemDados.setVisibility(View.VISIBLE); }
        loading_spinner.setVisibility(View.GONE); swipLayout.setRefreshing(false);
    }

    /**
     * Builds a wide search filter: the app user's company, person codes 0 to 999999999, empty text
     * filters, active status, dates from 2001-01-01 to 2100-12-31 and the given profile list. If
     * Usuario.GetUsuarioAppDB returns null, reading CD_EMPRESA throws, and the calling task
     * returns "-1".
     */
    private PessoasParam getPESSOAS_PARAM(String perfilStr) {
        PessoasParam PAR = new PessoasParam();
        Usuario USR = Usuario.GetUsuarioAppDB(getActivity());

        PAR.CD_EMPRESA = USR.CD_EMPRESA;
        PAR.CD_PESSOA_INICIAL = "0";
        PAR.CD_PESSOA_FINAL = "999999999";
        PAR.DC_NOME = "";
        PAR.DC_EMAIL = "";
        PAR.DC_CPF_CNPJ = "";
        PAR.DC_TELEFONE = "";
        PAR.ID_STATUS = "A";        // A = Ativo
        PAR.DT_30_DIAS = "2001-01-01";
        PAR.DT_INICIAL = "2001-01-01";
        PAR.DT_FINAL = "2100-12-31";
        PAR.ARRAY_PERFIL = perfilStr;
        return PAR;
    }

}

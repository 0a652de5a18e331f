/*
 * Shows the actions of one plan activity as a Gantt-style list under seven date headers. The
 * CD_EMPRESA and CD_ATIVIDADE arguments pick the records. LoadDataAsyncTask runs FetchData off the
 * UI thread to read the activity, its actions and the earliest start and latest end dates from the
 * local database. Its onPostExecute then calls loadData on the UI thread, which fills the headers
 * through setRuleDates and binds a row_item_gantt adapter. Lifecycle callbacks start, cancel or
 * restart that task, and tapping a row or a menu item replaces this fragment in
 * fragment_container.
 */
package com.seldevik.jhix.plano_acao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Objects;

public class frag_acao_gantt extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    View mContentView;
    RecyclerView listView;
    ProgressBar loading_spinner;
    row_item_gantt adapter;
    /**
     * Holds the most recent load; each new load overwrites it, and onPause, onResume and onDestroy
     * check its state to cancel or restart it.
     */
    LoadDataAsyncTask TASK;

    Atividade_Pda Audit;
    /**
     * Starts empty so that a loadData call before the first fetch shows the no-data text instead
     * of failing; FetchData replaces it with whatever GetList returns.
     */
    ArrayList<Atividade_Acao> acao_List = new ArrayList<>();
    Context ctx;

    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";
    /**
     * Bounds of the chart; setRuleDates may move LastDT_FINAL later so the span covers at least
     * seven days, and the adapter receives that adjusted value.
     */
    String FirstDT_INICIAL;
    String LastDT_FINAL;
    TextView txtSemDados,txt_t3,txt_t4,txt_t5,txt_t6,txt_t7,txt_t8,txt_t9;
    ConstraintLayout cl_background_grid;

    /**
     * The back callback reloads when this is 1 and passes back on otherwise; loadData resets it to
     * 0 after each successful bind.
     */
    int scope_data; //0-Padrão ; 1-Refresh Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled from the start, so back presses reach this fragment first.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                if(scope_data == 1){
                    onRefresh();
                } else {
                    // Disabling before re-dispatching is needed, or the same enabled callback
                    // would receive the event again and back would never leave the fragment.
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        // Passing this fragment as lifecycle owner ties the callback to the fragment's lifecycle
        // rather than the activity's.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_acao_gantt, container, false);

        ctx = getActivity();
        mContentView = view;

        loading_spinner = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);

        txtSemDados = (TextView) mContentView.findViewById(R.id.txtSemDados);
        listView = (RecyclerView) mContentView.findViewById(R.id.ROW_ITEM_GANTT);
        cl_background_grid = (ConstraintLayout) mContentView.findViewById(R.id.cl_background_grid);
        txt_t3 = (TextView) mContentView.findViewById(R.id.txt_t3);
        txt_t4 = (TextView) mContentView.findViewById(R.id.txt_t4);
        txt_t5 = (TextView) mContentView.findViewById(R.id.txt_t5);
        txt_t6 = (TextView) mContentView.findViewById(R.id.txt_t6);
        txt_t7 = (TextView) mContentView.findViewById(R.id.txt_t7);
        txt_t8 = (TextView) mContentView.findViewById(R.id.txt_t8);
        txt_t9 = (TextView) mContentView.findViewById(R.id.txt_t9);

        // The spinner stays visible until a load ends; loadData or the error branch of
        // onPostExecute hides it.
        txtSemDados.setVisibility(View.GONE);
        loading_spinner.setVisibility(View.VISIBLE);

        // Missing arguments, or any failure reading them, leave both keys at "0".
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                CD_EMPRESA = arguments.getString("CD_EMPRESA", "0");
            } catch (Exception e) {
                CD_EMPRESA = "0";
            }

            try {
                CD_ATIVIDADE = arguments.getString("CD_ATIVIDADE", "0");
            } catch (Exception e) {
                CD_ATIVIDADE = "0";
            }
        }

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((act_ativi_pda_main) Objects.requireNonNull(getActivity())).ActivitySetToolbarTitle("Gantt do Plano");
        // A load starts every time the view is created, including when the fragment returns from
        // the back stack and rebuilds its view.
        TASK = new LoadDataAsyncTask();
        TASK.execute();

        // Only a warning: the load reads the local database and runs whether or not there is a
        // connection.
        if (!SystemUtils.isConnectedSilent(getContext())) {
            Toast.makeText(ctx, "Sem Conexão com a Internet.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_acao_gantt, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the list view for the same activity keys; the back stack entry returns here.
            case R.id.action_0:

                Bundle bundle = new Bundle();
                bundle.putString("CD_EMPRESA", CD_EMPRESA);
                bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);
                frag_acao_list listFragment = new frag_acao_list();
                listFragment.setArguments(bundle);
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, listFragment, "frag_acao_gantt")
                        .addToBackStack(null)
                        .commit();

                return super.onOptionsItemSelected(item);
            case R.id.action_1:
                // Re-binds the already fetched acao_List without reading the database again.
                loadData();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {  //Rodar em background para não travar a View
        try {
            // Reloads only when connected, otherwise just hides the spinner; errors such as views
            // not yet created are swallowed.
            if(SystemUtils.isConnectedSilent(ctx)){
                TASK = new LoadDataAsyncTask();
                TASK.execute();
            }else{
                loading_spinner.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try{
            // Cancelling here lets onResume see isCancelled and start a fresh load; a null TASK is
            // absorbed by the catch.
            if(TASK.getStatus() != AsyncTask.Status.FINISHED){
                TASK.cancel(true);
            }
        }catch(Exception e1){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Cancelling a task that has already finished has no effect; the catch covers a TASK
            // that was never created.
            TASK.cancel(true);
        }catch(Exception e1){
        }
    }

    @Override
    public void onResume() {

        try{
            // The list is re-enabled 500 ms after the fragment resumes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setEnabled(true);
                }
            }, 500);
            // Restarts a load that onPause cancelled before it finished.
            if(TASK != null && TASK.isCancelled()){
                TASK = new LoadDataAsyncTask();
                TASK.execute();
            }
            // Hides the spinner when no load is running, since loadData will not be reached to
            // hide it.
            if(TASK == null || TASK.getStatus() == AsyncTask.Status.FINISHED){
                loading_spinner.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }


        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any activity result triggers a reload, whatever the request or result code.
        TASK = new LoadDataAsyncTask();
        TASK.execute();

    }

    //Método para preencher dados oriundos do APPDB
    private void FetchData(){

        // Runs on the background thread; these fields are read by loadData on the UI thread only
        // after onPostExecute, and any exception here makes doInBackground return "-1".
        Audit =  Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 1);
        acao_List = Atividade_Acao.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE,"0");
        FirstDT_INICIAL = Atividade_Acao.GetFirstDT_INICIALAtividade_Acao(ctx, CD_EMPRESA, CD_ATIVIDADE);
        LastDT_FINAL = Atividade_Acao.GetLastDT_FINALAtividade_Acao(ctx, CD_EMPRESA, CD_ATIVIDADE);
    }

    private void setRuleDates(){

        String dtini = "";
        String dtfim = "";
        int dias = 0;
        int intervaloDias = 0;

        try{ //com 7 dias
            // When the span is shorter than seven days, LastDT_FINAL is pushed to FirstDT_INICIAL
            // plus 6 days so the seven headers cover a week; if date parsing fails, dias stays 0.
            dias =(int) DateUtil.calculateDays(FirstDT_INICIAL, LastDT_FINAL)+1;
            if(dias < 7){
                LastDT_FINAL = DateUtil.addDaysSys(FirstDT_INICIAL, 6);
                dias =(int) DateUtil.calculateDays(FirstDT_INICIAL, LastDT_FINAL)+1;
            }
        }catch (Exception e1){
        }

        try{
            // Integer division. For example, a 30-day span gives 4, so each header column moves on
            // 4 days.
            intervaloDias = (int) (dias / 7) ;
        }catch (Exception e1){
            intervaloDias = 0;
        }

        dtini = DateUtil.addDaysSys(FirstDT_INICIAL, 0);

        // Fills the seven headers txt_t3 to txt_t9. For a 30-day span starting on day D with a
        // step of 4, the headers read D, D+4, D+8, D+12, D+16, D+20 and then LastDT_FINAL, D+29.
        // When the step is 1 or less, each column advances by a single day.
        for(int i=1; i<=7; i++) {

            if(intervaloDias > 1){
                dtini = DateUtil.addDaysSys(dtini, intervaloDias);
            }else{
                dtini = DateUtil.addDaysSys(dtini, 1);
            }

            // Keeps only the first five characters of the formatted date to fit the narrow header;
            // a shorter string throws, which is caught and printed in loadData.
            dtfim = DateUtil.DatetimeToDateStr(dtini).substring(0, 5);

            if(i == 1){
                // Resets dtini to the start date so the second column counts its step from
                // FirstDT_INICIAL.
                dtini = DateUtil.addDaysSys(FirstDT_INICIAL, 0);
                dtfim = DateUtil.DatetimeToDateStr(dtini).substring(0, 5);
                txt_t3.setText(dtfim);
            }else if(i == 2){
                txt_t4.setText(dtfim);
            }else if(i == 3){
                txt_t5.setText(dtfim);
            }else if(i == 4){
                txt_t6.setText(dtfim);
            }else if(i == 5){
                txt_t7.setText(dtfim);
            }else if(i == 6){
                txt_t8.setText(dtfim);
            }else if(i == 7){
                // The last header always shows the end date, not the stepped value, so the range
                // ends exactly at LastDT_FINAL.
                dtini = DateUtil.addDaysSys(LastDT_FINAL, 0);
                dtfim = DateUtil.DatetimeToDateStr(dtini).substring(0, 5);
                txt_t9.setText(dtfim);
            }

        }

    }

    //Preencher lista do APPDB
    private void loadData(){

        try {
            // Only binds when actions exist; an empty list shows the no-data text and leaves any
            // previous adapter in place.
            if (acao_List.size() > 0) {
                txtSemDados.setVisibility(View.GONE);

                try{
                    // Header failures are printed and skipped so that the list still binds.
                    setRuleDates();
                }catch (Exception e1){
                    e1.printStackTrace();
                }

                scope_data = 0;

                // The current user is read from the local database here on the UI thread, together
                // with the fields fetched in the background.
                adapter = new row_item_gantt(ctx, Audit, Usuario.GetUsuarioAppDB(ctx), acao_List, FirstDT_INICIAL, LastDT_FINAL);
                listView.setAdapter(adapter);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                listView.setLayoutManager(mLayoutManager);

                adapter.setOnItemClickListener(new row_item_gantt.ClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        try {
                            // Position indexes acao_List, the same list given to the adapter. The
                            // item's keys overwrite the fragment's own CD_EMPRESA and
                            // CD_ATIVIDADE.
                            Atividade_Acao item = acao_List.get(position);
                            CD_EMPRESA = item.CD_EMPRESA;
                            CD_ATIVIDADE = item.CD_ATIVIDADE;
                            String UID_ACAO = item.UID_ACAO;
                            loadAcaoSelected(CD_EMPRESA, CD_ATIVIDADE, UID_ACAO,"SELECT");
                        } catch (Exception e1) {
                        }
                    }
                });

            } else {
                txtSemDados.setVisibility(View.VISIBLE);
            }
        }catch (Exception e1){
             e1.printStackTrace();
             txtSemDados.setVisibility(View.VISIBLE);
        }

        // Reached on every path, so the spinner is hidden whether or not data was bound.
        loading_spinner.setVisibility(View.GONE);

    }

    /**
     * Opens the edit view for one action with the given scope, replacing this fragment and adding
     * it to the back stack under the name frag_acao_gantt.
     */
    private void loadAcaoSelected(String cd_empresa, String cd_atividade,String uid_acao,String scope){
        Bundle bundle = new Bundle();
        bundle.putString("CD_EMPRESA", cd_empresa);
        bundle.putString("CD_ATIVIDADE", cd_atividade);
        bundle.putString("UID_ACAO", uid_acao);
        bundle.putString("SCOPE",scope);

        frag_acao_edit editFragment = new frag_acao_edit();
        editFragment.setArguments(bundle);

         Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, editFragment, "frag_acao_gantt")
                .addToBackStack("frag_acao_gantt")
                .commit();
    }

    //Iniciar Threads
    @SuppressLint("StaticFieldLeak")
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) { //Rodar em background para não travar a View

            try {
                FetchData();
                return "0";
            } catch (Exception e) {
                return "-1";
            }

        }

        @Override
        protected void onPostExecute(String msg) {
            // On failure only a toast is shown and the spinner hidden; the list is left as it was.
            // A cancelled task skips onPostExecute altogether.
            if("-1".equals(msg)){
                Toast.makeText(ctx, "Erro ao carregar dados.", Toast.LENGTH_LONG).show();
                loading_spinner.setVisibility(View.GONE);
                return;
            }
            loadData();
            return;
        }
    }
}

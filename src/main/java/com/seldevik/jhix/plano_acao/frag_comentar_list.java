/*
 * Shows the indicators of one action plan as a list and lets the user drill into one indicator or
 * open an action editor. Each load runs as an AsyncTask: LoadDataAsyncTask reads the local
 * database, FetchDataAsyncTask pulls the plan from the server and saves it locally, and
 * ReLoadDataAsyncTask rebuilds the rows from the indicators already held. The tasks build their
 * rows off the main thread and only swap them into dataset in onPostExecute; loadData then binds
 * that list. Audit, indicador_List, doc_List, dataset and scope_data are shared by the tasks, the
 * adapter builders, the back-press handler and the local broadcast receivers. onCreateView must
 * run first, because it sets ctx and the plan codes that every task and receiver uses.
 */
package com.seldevik.jhix.plano_acao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Doc_Bitmap;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Future_Call;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Also acts as the pull-to-refresh listener of its own SwipeRefreshLayout, which is wired up in
 * onCreateView.
 */
public class frag_comentar_list extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity captured in onCreateView; every task, preference call and receiver
     * registration uses it, so none of them may run before the view is created.
     */
    Context ctx;
    ProgressBar loading_spinner;
    TextView txtSemDados;
    RecyclerView listView;
    SwipeRefreshLayout swipLayout;
    View mContentView;
    /**
     * Replaced by a fresh adapter on every loadData or loadDataSelected call rather than updated
     * in place.
     */
    row_item_plano adapter;

    /**
     * Replaced wholesale by the tasks; loadData and loadDataSelected use its size to choose
     * between the list and the no-data text.
     */
    ArrayList<Atividade_Indicador> indicador_List = new ArrayList<Atividade_Indicador>();
    /**
     * Filled only by LoadDataAsyncTask and handed to every adapter built afterwards, so a server
     * fetch keeps the bitmaps of the last local load.
     */
    ArrayList<Atividade_Doc_Bitmap> doc_List = new ArrayList<Atividade_Doc_Bitmap>();
    /**
     * Holds one row per indicator in the same order as indicador_List; loadDataSelected and
     * ReLoadDataAsyncTask rely on this index alignment.
     */
    ArrayList<row_item_plano_dataset> dataset = new ArrayList<row_item_plano_dataset>();

    private Parcelable recyclerViewState;

    // #region "Override Methods for Lifecycle"
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While a single indicator is shown (scope_data 1), back reloads the full list instead of
        // leaving; otherwise the callback disables itself and re-dispatches so the normal back
        // handling runs.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                loading_spinner.setVisibility(View.VISIBLE);

                if(scope_data == 1){
                    TASK = new  LoadDataAsyncTask();
                    TASK.execute();
                } else {
                    setEnabled(false); // disable this callback so the system handles the next press
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_comentar_list, container, false);

        ctx = getActivity();

        mContentView                     = v;
        loading_spinner = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);

        txtSemDados         = (TextView) mContentView.findViewById(R.id.txtSemDados);
        swipLayout      = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipLayout);
        listView        = (RecyclerView) mContentView.findViewById(R.id.ROW_ITEM_PLANO);

        txtSemDados.setVisibility(View.GONE);
        loading_spinner.setVisibility(View.VISIBLE);

        swipLayout.setOnRefreshListener(this);

        // Missing keys or a failing read fall back to "0"; without any arguments the field
        // initialisers, also "0", stay in effect.
        Bundle oArgs = this.getArguments();
        if (oArgs != null) {
            try {
                CD_EMPRESA = oArgs.getString("CD_EMPRESA", "0");
            } catch (Exception e){
                CD_EMPRESA = "0";
            }
            try {
                CD_ATIVIDADE = oArgs.getString("CD_ATIVIDADE", "0");
            } catch (Exception e){
                CD_ATIVIDADE = "0";
            }
        }

        // Registered again in onResume; registerReceivers unregisters first, so both calls
        // together leave one registration per receiver.
        registerReceivers();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((act_ativi_pda_main) Objects.requireNonNull(getActivity())).ActivitySetToolbarTitle("Brainstorm do Plano");

        // The first load always comes from the local database; the offline toast is only a warning
        // and does not stop it.
        TASK = new  LoadDataAsyncTask();
        TASK.execute();
        if(!SystemUtils.isConnectedSilent(getContext())) Toast.makeText(ctx,"Sem Conexão com a Internet.",Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle ob) {

        super.onSaveInstanceState(ob);
    }

    //- when pull to refresh
    @Override
    public void onRefresh() {
        // With unsaved local changes a confirmation dialog is shown and the refresh stops here;
        // choosing Sim clears the flags and calls onRefresh again, which then passes this check.
        if(getPendDataVerify()) return;

        loading_spinner.setVisibility(View.VISIBLE);
        try {
            // Offline, the indicators are stopped and the current list is kept; no local reload
            // happens.
            if(SystemUtils.isConnectedSilent(ctx)){
                //- Get Data from Server
                TASKFetch = new  FetchDataAsyncTask();
                TASKFetch.execute();

            }else {
                swipLayout.setRefreshing(false);
                loading_spinner.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            swipLayout.setRefreshing(false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Each cancel sits in its own try because a task field stays null until that task has
        // first been started; a cancelled AsyncTask does not run its onPostExecute.
        try {TASK.cancel(true); } catch (Exception ex) {}
        try {TASKReload.cancel(true); } catch (Exception ex) {}
        try {TASKFetch.cancel(true); } catch (Exception ex) {}
        try {TASKResolve.cancel(true); } catch (Exception ex) {}

        // Receivers are dropped while paused, so broadcasts sent in that time are not seen;
        // onResume registers them again.
        unregisterReceivers();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {TASK.cancel(true); } catch (Exception ex) {}
        try {TASKReload.cancel(true); } catch (Exception ex) {}
        try {TASKFetch.cancel(true); } catch (Exception ex) {}
        try {TASKResolve.cancel(true); } catch (Exception ex) {}

        try {
            // Runs after onPause, which has already removed every receiver, so this removal of one
            // receiver repeats part of that work.
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidDataChanged);
        } catch (Exception ex) {}
    }
    @Override
    public void onResume() {
        try {
            new Handler().postDelayed(() -> listView.setEnabled(true),500);

            // Pending "didChangeAtividadePDA" calls are flushed in the background only when online
            // and only if at least one is queued.
            if(SystemUtils.isConnectedSilent(ctx)) {
                //- check if there is a pending update -> do it
                if (Future_Call.GetPendingCount(ctx,"didChangeAtividadePDA") > 0){
                    TASKResolve = new  ResolvePendingUpdatesAsyncTask();
                    TASKResolve.execute();
                }
            }
        } catch (Exception ex) {}

        registerReceivers();
        super.onResume();
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any returning activity result, whatever its request or result code, triggers a full
        // reload from the local database.
        TASK = new  LoadDataAsyncTask();
        TASK.execute();
    }
    // #endregion

    frag_comentar_list.ResolvePendingUpdatesAsyncTask TASKResolve;
    /**
     * Hands the queued "didChangeAtividadePDA" calls to SystemUtils off the main thread; its "OK"
     * result is not used.
     */
    private class ResolvePendingUpdatesAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... v) {
            SystemUtils.wakeupForFutureCall(frag_comentar_list.this.ctx,"didChangeAtividadePDA");
            return "OK";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    frag_comentar_list.FetchDataAsyncTask TASKFetch;
    /**
     * Downloads the plan, stores it locally, re-reads the indicators with their consolidated
     * values and builds a new row list.
     */
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Rows private to the task, so the list shown by the adapter is untouched until
         * onPostExecute swaps them in.
         */
        private final ArrayList<row_item_plano_dataset> rows = new ArrayList<row_item_plano_dataset>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... v) {
            try {
                // Queued local calls are triggered before the server copy is fetched and saved
                // locally.
                SystemUtils.wakeupForFutureCall(frag_comentar_list.this.ctx,"didChangeAtividadePDA");

                Audit = Atividade_Pda.GetFromServer(ctx,CD_EMPRESA, CD_ATIVIDADE,0);
                //SAVE LOCAL DB PLANO
                StatusCode r = Atividade_Pda.SetAtividade(ctx,Audit, 0);
                // A non-zero save status aborts through AppException; the catch turns it into
                // "-1", so the previous dataset is kept.
                if(r.CODE != 0){
                    throw new AppException(r.CODE,r.MESSAGE);
                }

                //- get Indicadors from LOCAL DB
                indicador_List = Atividade_Indicador.getAtividade_Indicador_list(ctx, Audit.CD_ATIVIDADE);
                for (Atividade_Indicador indicador : indicador_List) {

                    String VL_AUDITADO_CONSOLIDADO = Atividade_Indicador.getVL_AUDITADOConsolidado(
                                    ctx,
                                    indicador.CD_EMPRESA,
                                    indicador.CD_ATIVIDADE,
                                    indicador.CD_CLASSE,
                                    indicador.CD_INDICADOR
                            );

                    // The "R: " prefix is added only to a non-empty value: "8" becomes "R: 8",
                    // while "" stays "".
                    if(!VL_AUDITADO_CONSOLIDADO.equals("")){VL_AUDITADO_CONSOLIDADO = "R: " + VL_AUDITADO_CONSOLIDADO;}
                    indicador.VL_AUDITADO = VL_AUDITADO_CONSOLIDADO;
                }

                // Zero-based position handed to each row; for example the third indicator gets row
                // 2.
                int row = 0;
                // Profile and logged user are looked up once and shared by every row.
                Pessoa_Processo Pessoa_Perfil = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
                Usuario UserLogged = Usuario.GetUsuarioAppDB(ctx);
                for (Atividade_Indicador indicador : indicador_List) {
                    rows.add(new row_item_plano_dataset(ctx, indicador,Pessoa_Perfil,UserLogged,row));
                    row++;
                }

                return "0";
            }catch (Exception ex){
                return "-1";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // On "-1" the old dataset stays; loadData still runs so the spinner and swipe
            // indicator stop. The notify call then reaches the adapter that loadData has just
            // created.
            if(result.equals("0")) dataset = rows;
            loadData();
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * 0 after loadData shows the full list, 1 after loadDataSelected narrows it to one indicator;
     * the back callback reads it.
     */
    int scope_data;
    frag_comentar_list.LoadDataAsyncTask TASK;
    /**
     * Local-only load: takes the plan and its indicators from the database and resolves the
     * document bitmaps locally or from the server.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<row_item_plano_dataset> rows = new ArrayList<row_item_plano_dataset>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... v) {
            try {
                Audit = Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);

                // Indicators come from the plan object itself here, unlike FetchDataAsyncTask,
                // which re-reads them from the database.
                indicador_List = Audit.ATIVIDADE_INDICADORS;
                doc_List = Atividade_Doc_Bitmap.getAllBitmapsFromDocsLocalOrServer(
                        ctx,
                        Audit.ATIVIDADE_DOCS
                );

                int row = 0;
                Pessoa_Processo Pessoa_Perfil = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
                Usuario UserLogged = Usuario.GetUsuarioAppDB(ctx);

                rows.clear();
                for (Atividade_Indicador indicador : indicador_List) {
                    row_item_plano_dataset dt = new row_item_plano_dataset(ctx, indicador,Pessoa_Perfil,UserLogged,row);
                    rows.add(dt);
                    row++;
                }

                return "0";
            }catch (Exception ex){
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result){

              if(result.equals("0")) dataset = rows;
              loadData();
        }
    }
    frag_comentar_list.ReLoadDataAsyncTask TASKReload;
    /**
     * Rebuilds every row from the current indicador_List and Audit without reading the plan again;
     * started by the didDataChanged broadcast.
     */
    private class ReLoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        private ArrayList<row_item_plano_dataset> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the main thread before doInBackground, so the set calls never touch the
            // list the adapter is showing.
            rows = new ArrayList<row_item_plano_dataset>(dataset);
            loading_spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... v) {
            try {
                int row = 0;
                // Needs a prior load: if Audit is still null, the exception is caught and "-1"
                // keeps the current rows.
                Pessoa_Processo Pessoa_Perfil = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
                Usuario UserLogged = Usuario.GetUsuarioAppDB(ctx);

                for (Atividade_Indicador indicador : indicador_List) {
                    row_item_plano_dataset dt = new row_item_plano_dataset(ctx, indicador,Pessoa_Perfil,UserLogged,row);
                    // Replaces by index, so the copy must hold at least as many rows as
                    // indicador_List; with 3 indicators and 3 rows, indexes 0 to 2 are replaced,
                    // and with fewer rows the error is caught and "-1" is returned.
                    rows.set(row,dt);
                    row++;
                }

                return "0";
            }catch (Exception ex){
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result){

            if(result.equals("0")) dataset = rows;
            loadData();
        }
    }

    //- Variables
    Atividade_Pda Audit;
    /**
     * Plan codes that the question and action receivers overwrite from broadcast extras, so later
     * loads use whichever codes arrived last.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";

    /**
     * Binds dataset in full-list mode (0) with a new adapter and layout manager; an empty
     * indicador_List only shows the no-data text and leaves the previous adapter in place.
     */
    private void loadData(){
        try {

            if(indicador_List.size() <= 0)
            {
                txtSemDados.setVisibility(View.VISIBLE);
            } else {
                txtSemDados.setVisibility(View.GONE);
                scope_data = 0;
                adapter = new row_item_plano(ctx, Audit, dataset, doc_List,0);
                adapter.setHasStableIds(true);
                listView.setAdapter(adapter);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);

                listView.setLayoutManager(mLayoutManager);

                Objects.requireNonNull(((act_ativi_pda_main) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle("Brainstorm do Plano");

            }
        } catch (Exception ex){
            ex.printStackTrace();
            txtSemDados.setVisibility(View.VISIBLE);
        }
        // Reached on every path, including the exception branch, so the spinner and swipe
        // indicator always stop.
        loading_spinner.setVisibility(View.GONE);
        swipLayout.setRefreshing(false);
    }

    /**
     * Compares the four codes as integers, so "07" matches "7"; a null or non-numeric code throws,
     * and the catch shows the no-data text.
     */
    private void loadDataSelected(String p_CD_EMPRESA,String p_CD_ATIVIDADE,String p_CD_CLASSE, String p_CD_INDICADOR){
        try {

            if(indicador_List.size() <= 0)
            {
                txtSemDados.setVisibility(View.VISIBLE);
            } else {
                txtSemDados.setVisibility(View.GONE);
                ArrayList<row_item_plano_dataset> dt_selected = new ArrayList<row_item_plano_dataset>();
                int pos = 0;
                for (row_item_plano_dataset dt : dataset) {

                    if (Integer.parseInt(p_CD_EMPRESA)==Integer.parseInt(dt.row_data.CD_EMPRESA) &&
                            Integer.parseInt(p_CD_ATIVIDADE)==Integer.parseInt(dt.row_data.CD_ATIVIDADE) &&
                            Integer.parseInt(p_CD_CLASSE)==Integer.parseInt(dt.row_data.CD_CLASSE) &&
                            Integer.parseInt(p_CD_INDICADOR)==Integer.parseInt(dt.row_data.CD_INDICADOR)){

                        // Sets position on the old row object, which dataset.set below then
                        // replaces with the rebuilt row.
                        dt.position = 0;
                        int row = 0;
                        // pos indexes indicador_List, which works only while dataset and
                        // indicador_List stay aligned.
                        Atividade_Indicador indicador = this.indicador_List.get(pos);
                        Pessoa_Processo Pessoa_Perfil = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
                        Usuario UserLogged = Usuario.GetUsuarioAppDB(ctx);

                        // Rebuilt with row 0 so the match sits at the first adapter position; the
                        // same object also replaces the entry in the full dataset.
                        row_item_plano_dataset dtsel = new row_item_plano_dataset(ctx,indicador, Pessoa_Perfil, UserLogged,row);

                        dt_selected.add(dtsel);

                        dataset.set(pos, dtsel);
                    }

                    pos += 1;
                }

                    // Single-indicator mode (1), which makes the back callback reload the full
                    // list.
                    scope_data = 1;
                    adapter = new row_item_plano(ctx, Audit, dt_selected, doc_List,1);
                    listView.setAdapter(adapter);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                listView.setLayoutManager(mLayoutManager);

                // Titles the bar with the first match; when nothing matched, get(0) throws after
                // the empty adapter is set, and the catch shows the no-data text.
                Objects.requireNonNull(((act_ativi_pda_main) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle(dt_selected.get(0).row_data.DC_INDICADOR);

            }
        } catch (Exception ex){
            ex.printStackTrace();
            txtSemDados.setVisibility(View.VISIBLE);
        }
        loading_spinner.setVisibility(View.GONE);
        swipLayout.setRefreshing(false);
    }

    /**
     * Switches the activity to page 2 and replaces the container with frag_acao_edit, passing the
     * eight values as string arguments; the back-stack entry returns to this list.
     */
    private void loadAcaoSelected(
            String p_CD_EMPRESA,
            String p_CD_ATIVIDADE,
            String p_CD_CLASSE,
            String p_CD_INDICADOR,
            String p_CD_PESSOA,
            String p_UID_ACAO,
            String p_UID_COMENTARIO,
            String p_SCOPE
    ){
        ((act_ativi_pda_main) Objects.requireNonNull(getActivity())).setCurrentPage(2);

        Bundle args = new Bundle();

        args.putString("CD_EMPRESA", p_CD_EMPRESA);
        args.putString("CD_ATIVIDADE", p_CD_ATIVIDADE);
        args.putString("CD_CLASSE", p_CD_CLASSE);
        args.putString("CD_INDICADOR", p_CD_INDICADOR);
        args.putString("CD_PESSOA", p_CD_PESSOA);
        args.putString("UID_ACAO", p_UID_ACAO);
        args.putString("UID_COMENTARIO", p_UID_COMENTARIO);
        args.putString("SCOPE", p_SCOPE);

        frag_acao_edit df = new  frag_acao_edit();
        df.setArguments(args);
        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left,  // animation when fragment enters the view
                        R.anim.slide_out_right,  // animation when fragment exits the view
                        R.anim.slide_in_right,   // animation when fragment re-enters the view (on back)
                        R.anim.slide_out_left    // animation when fragment exits the view (on back)
                )
                .replace(R.id.fragment_container, df, "frag_comentar_list")
                .addToBackStack("frag_comentar_list")
                .commit();
    }

    // #region "Pending Update Validation"
    public void setStatusPendUI(Boolean p_status){

       // true only raises the activity flag; false clears it together with the person, pending and
       // indicator flags.
       if(p_status) {
           Preference.setString(ctx, "didChangeAtividadePDA", "1");
       }else {
           Preference.setString(ctx, "didChangePessoaPDA", "0");
           Preference.setString(ctx, "didChangePendenciaPDA", "0");
           Preference.setString(ctx, "didChangeIndicadorPDA", "0");
           Preference.setString(ctx, "didChangeAtividadePDA", "0");
       }
    }
    /**
     * Only the person, pending and activity flags are read here, and only the exact value "1"
     * counts as a change.
     */
    public Boolean isPendUpdate(){
        String pendPessoa = Preference.getString(ctx,"didChangePessoaPDA");
        String pendPendencia = Preference.getString(ctx,"didChangePendenciaPDA");
        String pendAtividade = Preference.getString(ctx,"didChangeAtividadePDA");

        return pendPessoa.equals("1") || pendPendencia.equals("1") || pendAtividade.equals("1");
    }
    /**
     * Returns true as soon as the dialog is shown, because the answer arrives later through the
     * button listeners; callers must stop when it returns true.
     */
    public Boolean getPendDataVerify(){
        if(isPendUpdate()){

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setTitle("Atenção:");
            builder.setMessage("Este plano de ação foi alterado. Se sair do prontuário ou requisitar a última versão salva, as alterações locais serão perdidas. \nEscolha SIM para prosseguir com esta ação.\nEscolha NÃO para cancelar esta ação.");

            // Clears the flags before calling onRefresh, so the re-entered check finds no pending
            // change and the fetch proceeds.
            builder.setPositiveButton("Sim", (dialog, which) -> {
                dialog.dismiss();
                setStatusPendUI(false);
                onRefresh();
            });

            // Only stops the indicators; the local changes and their flags are kept.
            builder.setNegativeButton("Não", (dialog, which) -> {
                loading_spinner.setVisibility(View.GONE);
                swipLayout.setRefreshing(false);
                dialog.cancel();
            });

            AlertDialog alert = builder.create();
            alert.show();

            // getButton returns the buttons only after show(), which is why the colours are set
            // last.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));

            return true;
        }else{
            return false;
        }
    }
    // #endregion

    // #region "Broadcast"
    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    /**
     * Rebuilds the rows from the indicators already in memory; any intent, whatever its extras,
     * triggers it.
     */
    public BroadcastReceiver ondidDataChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null){
                try {
                    TASKReload = new  ReLoadDataAsyncTask();
                    TASKReload.execute();

                } catch (Exception ex) {}
            }

        }
    };
    /**
     * Besides narrowing the list, this overwrites the plan codes, so a later LoadDataAsyncTask,
     * for example from back press, loads the plan named in this broadcast.
     */
    public BroadcastReceiver ondidrow_item_plano_selected_question = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null){
                try {
                    CD_EMPRESA = intent.getStringExtra("CD_EMPRESA");
                    CD_ATIVIDADE = intent.getStringExtra("CD_ATIVIDADE");
                    String CD_CLASSE = intent.getStringExtra("CD_CLASSE");
                    String CD_INDICADOR = intent.getStringExtra("CD_INDICADOR");

                    loadDataSelected(CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR);
                } catch (Exception ex) {}
            }

        }
    };
    /**
     * Takes the eight extras as they arrive; a missing extra is passed on as null.
     */
    public BroadcastReceiver ondidrow_item_post_convert_to_action = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null){
                try {
                    CD_EMPRESA = intent.getStringExtra("CD_EMPRESA");
                    CD_ATIVIDADE = intent.getStringExtra("CD_ATIVIDADE");
                    String CD_CLASSE = intent.getStringExtra("CD_CLASSE");
                    String CD_INDICADOR = intent.getStringExtra("CD_INDICADOR");
                    String CD_PESSOA = intent.getStringExtra("CD_PESSOA");
                    String UID_ACAO = intent.getStringExtra("UID_ACAO");
                    String UID_COMENTARIO = intent.getStringExtra("UID_COMENTARIO");
                    String SCOPE = intent.getStringExtra("SCOPE");

                    loadAcaoSelected(CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR,CD_PESSOA,UID_ACAO,UID_COMENTARIO, SCOPE);
                } catch (Exception ex) {}
            }

        }
    };


    /**
     * Unregisters first so that repeated calls, as from onCreateView and then onResume, do not
     * stack duplicate registrations of the same receiver.
     */
    private void registerReceivers() {
        unregisterReceivers();
        try {
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidDataChanged, new IntentFilter("com.seldevik.jhix.didDataChanged"));
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidrow_item_plano_selected_question,    new IntentFilter("com.seldevik.jhix.row_item_plano_selected_question"));
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidrow_item_post_convert_to_action,    new IntentFilter("com.seldevik.jhix.row_item_post_convert_to_action"));

        } catch (Exception ex) {}
    }
    /**
     * Each removal has its own try, so one failure, such as a detached fragment making
     * requireNonNull throw, does not skip the rest.
     */
    private void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidReceiveData);
        } catch (Exception ex) {}
        try {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidDataChanged);
        } catch (Exception ex) {}
        try {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidrow_item_plano_selected_question);
        } catch (Exception ex) {}
        try {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidrow_item_post_convert_to_action);
        } catch (Exception ex) {}

    }
    // #endregion

}

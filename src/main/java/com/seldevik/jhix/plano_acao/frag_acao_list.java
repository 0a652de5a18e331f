/*
 * Shows the actions of one plan, picked by the CD_EMPRESA and CD_ATIVIDADE arguments, as a list
 * with a swipe-to-refresh. onViewCreated starts LoadDataAsyncTask, which reads the plan (Audit)
 * and its actions (acao_List) from the local store; a swipe runs FetchDataAsyncTask, which pulls
 * the plan from the server and saves it first. Both tasks end in loadData, which rebuilds the
 * adapter and sets FAB visibility. Three local broadcast receivers reload the list, rebind it, or
 * open the edit screen for a tapped row; they are registered when the view is created, registered
 * again on resume, and removed on pause and destroy, when the tasks are also cancelled. A refresh
 * is held back by a confirm dialog while a change flag stored through Preference is "1".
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Future_Call;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class frag_acao_list extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    View   mContentView;
    Context ctx;
    ProgressBar loading_spinner;
    TextView txtSemDados;
    SwipeRefreshLayout swipLayout;
    RecyclerView listView;
    row_item_acao adapter;
    FloatingActionButton FAB;
    /**
     * Replaced whole by each load task and by ondidReceiveData, so the adapter made in loadData
     * holds whichever list was current when it was built.
     */
    ArrayList<Atividade_Acao> acao_List = new ArrayList<>();
    /**
     * The plan read with scope 2; null until a load task finishes, which keeps the FAB hidden.
     */
    Atividade_Pda Audit;
    /**
     * When 1, a back press refreshes instead of leaving; loadData sets it to 0 whenever it shows a
     * non-empty list.
     */
    int scope_data;

    LoadDataAsyncTask TASK;
    FetchDataAsyncTask TASKFetch;
    ResolvePendingUpdatesAsyncTask TASKResolve;

    /**
     * Both keys default to "0" and can be overwritten by the row-action broadcast, which changes
     * what later loads read.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";

    private Parcelable recyclerViewState;
    private Menu menu_loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This callback will only be called when this fragment is at least Started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // In this case, we do things a little differently than we would in an Activity
                // As Fragments are an intrinsic part of the parent Activity, we always
                //  want to invoke onBackPressed() on the parent itself.
                // So we check if we need to to allow our Fragment to handle the event by itself.
                if (scope_data == 1){
                    // Refreshes and consumes the back press, so the fragment stays on screen.
                    onRefresh();
                } else {
                    // The callback must be disabled before forwarding, or the dispatcher would
                    // hand the same press back to this enabled callback again.
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }

            }
        };
        // Passing the fragment as owner ties the callback to its lifecycle, so it only acts while
        // the fragment is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_acao_list, container, false);
        // The activity is kept as the context used by the tasks, receivers and dialogs for the
        // rest of the fragment's life.
        ctx= getActivity();
        mContentView = root;

        loading_spinner = mContentView.findViewById(R.id.loading_spinner);
        txtSemDados = mContentView.findViewById(R.id.txtSemDados);
        swipLayout = mContentView.findViewById(R.id.swipLayout);
        listView = mContentView.findViewById(R.id.ROW_ITEM_ACAO);
        FAB = mContentView.findViewById(R.id.FAB);

        txtSemDados.setVisibility(View.GONE);
        // The spinner stays visible until loadData or a failed refresh hides it.
        loading_spinner.setVisibility(View.VISIBLE);
        swipLayout.setOnRefreshListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // Missing keys fall back to "0", and so does any exception while reading them.
                CD_EMPRESA =arguments.getString("CD_EMPRESA", "0");
            } catch (Exception e){
                CD_EMPRESA = "0";
            }
            try {
                CD_ATIVIDADE =arguments.getString("CD_ATIVIDADE", "0");
            } catch (Exception e){
                CD_ATIVIDADE = "0";
            }
        }

        try {
            //Receiver para quando novos dados forem recebidos
            IntentFilter filterReceiveData = new IntentFilter("com.seldevik.jhix.didReceiveData");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, filterReceiveData);

            //Receiver para quando os dados forem alterados
            IntentFilter filterDataChanged = new IntentFilter("com.seldevik.jhix.didDataChanged");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidDataChanged, filterDataChanged);

            //Receiver para quando o controle da linha é pressionado(action / evento)
            IntentFilter filterItemSelecionado = new IntentFilter("com.seldevik.jhix.row_item_acao_selected_action");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidrow_item_acao_selected_action, filterItemSelecionado);
        } catch (Exception e){
        }

        // The button is made unclickable for one second so a fast double tap cannot open the edit
        // screen twice.
        FAB.setOnClickListener(v -> {
            v.setClickable(false);
            Handler handler = new Handler();
            handler.postDelayed(() ->
                    v.setClickable(true),
                    1000);

            // UID "0" with scope "NEW" asks the edit screen for a new action in this plan.
            loadAcaoSelected(CD_EMPRESA, CD_ATIVIDADE, "0", "NEW");
        });

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((act_ativi_pda_main) requireActivity()).ActivitySetToolbarTitle("Tarefas do Plano");

        // Reads only local data; the server is contacted only on a refresh.
        TASK = new LoadDataAsyncTask();
        TASK.execute();

        // Only a notice: the local load above runs whether or not there is a connection.
        if (!SystemUtils.isConnectedSilent(getContext())) {
            Toast.makeText(ctx, "Sem Conexão com a Internet.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate only when the items are not yet in this menu, so they are not added twice.
        if (menu.findItem(R.id.action_0) == null) {
            inflater.inflate(R.menu.menu_acao_gantt, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so the fragment holds the menu it last built.
        this.menu_loaded = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_0:
                // Rebinds the list already in memory; nothing is read from storage or the server.
                loadData();
                break;
            case R.id.action_1:
                Bundle args = new Bundle();
                args.putString("CD_EMPRESA", CD_EMPRESA);
                args.putString("CD_ATIVIDADE", CD_ATIVIDADE);

                // The chart screen gets the same two keys and goes on the back stack, so Back
                // returns to this list.
                frag_acao_gantt pagex = new frag_acao_gantt();
                pagex.setArguments(args);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, pagex, "frag_acao_list")
                        .addToBackStack("frag_acao_list")
                        .commit();
                break;
            default:
                break;
        }

        // The base result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void loadData(){

        // Read before the checks because the FAB rule compares the signed-in user with the plan's
        // auditor.
        Usuario usuario = Usuario.GetUsuarioAppDB(ctx);

        // The FAB shows only for a plan whose status is below 2 and whose auditor is the current
        // user; e.g. COD_USUARIO "07" and CD_PESSOA_AUDITOR "7" both parse to 7, so the button
        // shows.
        if(Audit == null || Integer.parseInt(Audit.ID_STATUS) >= 2) {
            FAB.setVisibility(View.GONE);
        } else {
            if(Integer.parseInt(usuario.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
                FAB.setVisibility(View.VISIBLE);
            } else {
                FAB.setVisibility(View.GONE);
            }
        }

        try{
            // With no actions the adapter is removed so no stale rows stay visible, and the
            // empty-state text is shown.
            if(acao_List.size() <= 0) {
                listView.setAdapter(null);
                txtSemDados.setVisibility(View.VISIBLE);
            } else {
                txtSemDados.setVisibility(View.GONE);
                scope_data = 0;

                // A fresh adapter and layout manager are created on every call, which is why
                // ondidReceiveData saves scroll state before calling here and restores it after.
                adapter = new row_item_acao(ctx, Audit, Usuario.GetUsuarioAppDB(ctx), acao_List);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

                listView.setAdapter(adapter);
                listView.setLayoutManager(mLayoutManager);

                ((act_ativi_pda_main)getActivity()).getSupportActionBar().setTitle("Tarefas do Plano");
            }
        } catch(Exception e){
            e.printStackTrace();
            txtSemDados.setVisibility(View.VISIBLE);
        }

        // Runs after both branches and the catch, so each call ends the spinner and the swipe
        // indicator.
        loading_spinner.setVisibility(View.GONE);
        swipLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {

        // While local changes are pending, the dialog takes over and calls back into onRefresh
        // only after the user agrees to drop them.
        if (getPendDataVerify()) {
            return;
        }

        try {
            if (SystemUtils.isConnectedSilent(ctx)) {
                TASKFetch = new FetchDataAsyncTask();
                TASKFetch.execute();
            } else {
                // Offline, nothing is fetched; the indicators are stopped so the swipe does not
                // spin forever.
                swipLayout.setRefreshing(false);
                loading_spinner.setVisibility(View.GONE);
            }
        } catch (Exception e){
            swipLayout.setRefreshing(false);
        }
    }

    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {

                // Both fields are assigned on the background thread and read by loadData on the
                // main thread in onPostExecute.
                Audit = Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 2);
                acao_List = Atividade_Acao.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE, "0");

                return "0";

            } catch (Exception e){
                // The "-1" result is not checked: onPostExecute calls loadData either way, with
                // whatever the fields held when the exception hit.
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            loadData();
        }

    }

    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {

                // Runs queued calls for this key before the server read, so local edits are sent
                // ahead of the download.
                SystemUtils.wakeupForFutureCall(ctx, "didChangeAtividadePDA");

                Audit = Atividade_Pda.GetFromServer(ctx, CD_EMPRESA, CD_ATIVIDADE, 2);

                // The server copy is saved locally before the actions are listed; a non-zero
                // status code aborts the task before acao_List is read again.
                StatusCode code = Atividade_Pda.SetAtividade(ctx,Audit,2);
                if(code.CODE != 0){
                    throw new AppException(code.CODE, code.MESSAGE);
                }

                // The actions come from the local store, read after the server copy was saved.
                acao_List = Atividade_Acao.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE, "0");

                return "0";
            } catch (Exception e){
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each step has its own try so a task that was never started (still null) or a receiver
        // already removed does not skip the later steps.
        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidReceiveData);
        }catch(Exception _e) { }
        try{
            TASK.cancel(true);
        }catch(Exception _e) { }
        try{
            TASKFetch.cancel(true);
        }catch(Exception _e) { }
        try{
            TASKResolve.cancel(true);
        }catch(Exception _e) { }

        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidDataChanged);
        }catch(Exception _e) { }
        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidrow_item_acao_selected_action);
        } catch(Exception _e) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cleanup as onPause, in case the fragment is destroyed without the pause steps
        // having completed.
        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidReceiveData);
        }catch(Exception _e) { }
        try{
            TASK.cancel(true);
        }catch(Exception _e) { }
        try{
            TASKFetch.cancel(true);
        }catch(Exception _e) { }
        try{
            TASKResolve.cancel(true);
        }catch(Exception _e) { }

        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidDataChanged);
        }catch(Exception _e) { }
        try{
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ondidrow_item_acao_selected_action);
        } catch(Exception _e) { }
    }

    @Override
    public void onResume() {

        try{
            // The list is enabled again after half a second.
            Handler handler = new Handler();
            handler.postDelayed(() ->
                    listView.setEnabled(true),
                    500);

            // Unregistering before registering leaves exactly one registration per receiver, since
            // onCreateView already registered them the first time the view was shown.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidReceiveData);
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidDataChanged);
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidrow_item_acao_selected_action);
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidDataChanged, new IntentFilter("com.seldevik.jhix.didDataChanged"));
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidrow_item_acao_selected_action, new IntentFilter("com.seldevik.jhix.row_item_acao_selected_action"));

            //Verifica se há algum update pendente
            if (SystemUtils.isConnectedSilent(ctx) && Future_Call.GetPendingCount(ctx, "didChangeAtividadePDA") > 0) {
                TASKResolve = new ResolvePendingUpdatesAsyncTask();
                TASKResolve.execute();
            }

        } catch(Exception _e) { }
        // The base class is called last, after the receivers are back in place.
        super.onResume();
    }

    private class ResolvePendingUpdatesAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Does the work on a background thread; the "OK" result is not used.
            SystemUtils.wakeupForFutureCall(ctx, "didChangeAtividadePDA");
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result, whatever its codes, reloads the plan and actions from local
        // storage.
        TASK = new LoadDataAsyncTask();
        TASK.execute();
    }

    private void loadAcaoSelected(String cd_empresa, String cd_atividade, String uid_acao, String scope) {
        //Limpa o history
        FragmentManager manager =  getActivity().getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry, so the edit screen starts from an
        // empty back stack.
        manager.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Bundle args = new Bundle();
        args.putString("CD_EMPRESA", cd_empresa);
        args.putString("CD_ATIVIDADE", cd_atividade);
        args.putString("UID_ACAO", uid_acao);
        args.putString("SCOPE", scope);

        // Replaces this list in the shared container; the back stack entry added below lets Back
        // return to the view that was in the container before.
        frag_acao_edit pagex = new frag_acao_edit();
        pagex.setArguments(args);

        ((AppCompatActivity)ctx).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, pagex, "frag_acao_list")
                .addToBackStack(null)
                .commit();
    }

    //Recarrega a lista quando novos dados forem recebidos, mantendo a posição da rolagem
    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {

                    // Copying, clearing and refilling leaves the list with the same content; it is
                    // replaced by the fresh read on the next step anyway.
                    ArrayList<Atividade_Acao> items = new ArrayList<>();
                    items.addAll(acao_List);
                    acao_List.clear();
                    acao_List.addAll(items);

                    acao_List = Atividade_Acao.GetList(ctx, CD_EMPRESA, CD_ATIVIDADE, "0");

                    //Salva o estado atual da lista
                    recyclerViewState = listView.getLayoutManager().onSaveInstanceState();
                    loadData();
                    adapter.notifyDataSetChanged();
                    //Restaura o estado salvo
                    listView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                } catch (Exception e) { }
            }
        }
    };

    //Recarrega os dados exibidos
    public BroadcastReceiver ondidDataChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    // Rebinds the list already in memory without reading storage.
                    loadData();
                } catch (Exception e) {

                }
            }
        }
    };

    //Evento que dispara quando um controle do item é selecionado
    public BroadcastReceiver ondidrow_item_acao_selected_action = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    // These overwrite the fragment's keys, so later loads and refreshes use the
                    // plan named in the broadcast; a missing extra gives null.
                    CD_EMPRESA = intent.getStringExtra("CD_EMPRESA");
                    CD_ATIVIDADE = intent.getStringExtra("CD_ATIVIDADE");
                    String uid_acao = intent.getStringExtra("UID_ACAO");
                    String scope = intent.getStringExtra("SCOPE");

                    loadAcaoSelected(CD_EMPRESA, CD_ATIVIDADE, uid_acao, scope);

                } catch (Exception e) { }
            }
        }
    };

    /**
     * True marks only the plan flag as changed; false clears all four flags, including the
     * indicator one that isPendUpdate does not read.
     */
    public void setStatusPendUI(Boolean atividade) {

        if (atividade == true) {
            Preference.setString(ctx, "didChangeAtividadePDA", "1");
        } else {
            Preference.setString(ctx, "didChangePessoaPDA", "0");
            Preference.setString(ctx, "didChangePendenciaPDA", "0");
            Preference.setString(ctx, "didChangeIndicadorPDA", "0");
            Preference.setString(ctx, "didChangeAtividadePDA", "0");
        }
    }

    public Boolean isPendUpdate() {
        String didChangePessoaPDA = Preference.getString(ctx, "didChangePessoaPDA");
        String didChangePendenciaPDA = Preference.getString(ctx, "didChangePendenciaPDA");
        String didChangeAtividadePDA = Preference.getString(ctx, "didChangeAtividadePDA");

        //Verifica se houve alterações pendentes
        if ((didChangePessoaPDA.equals("1")) || (didChangePendenciaPDA.equals("1")) || (didChangeAtividadePDA.equals("1"))) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getPendDataVerify() {

        //Verifica se tem alguma atualização pendente
        if (isPendUpdate()) {

            // The dialog does not block: true is returned at once, and the buttons decide what
            // happens next.
            AlertDialog.Builder dialogo = new AlertDialog.Builder(ctx);
            dialogo.setTitle("Atenção:");
            dialogo.setMessage("Este plano de ação foi alterado. Se sair do prontuário ou requisitar a última versão salva, as alterações locais serão perdidas. \nEscolha SIM para prosseguir com esta ação.\nEscolha NÃO para cancelar esta ação.");
            dialogo.setPositiveButton("Sim", (dialog, id) -> {
                dialog.dismiss();

                // Clearing the flags first means the onRefresh call below finds nothing pending
                // and goes on to fetch.
                setStatusPendUI(false);

                onRefresh();
            });
            dialogo.setNegativeButton("Não", (dialog, id) -> {
                // Cancelling the refresh must stop both indicators, since no task will run to stop
                // them.
                loading_spinner.setVisibility(View.GONE);
                swipLayout.setRefreshing(false);

                dialog.cancel();
            });
            AlertDialog dialog = dialogo.create();
            dialog.show();
            // The buttons exist only after show(), so their colours are set here rather than on
            // the builder.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            return true;

        } else {
            return false;
        }
    }
}

/*
 * Shows the user's company's action plans as a list, and lets the user open one or create a new
 * one. onViewCreated and onRefresh run FetchDataAsyncTask, which fills Atividade_List off the UI
 * thread; loadData then binds that list to the ListView. Tapping a row stores atvquery and runs
 * FetchPDADataAsyncTask, while the floating button asks for confirmation and runs
 * CreatePDAAsyncTask. Both end in callAtividadePdaMain, which opens the plan screen. The
 * background tasks pass their results to the UI-thread callbacks through the shared fields
 * newinput and status. All four tasks are cancelled on pause and destroy.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc_Bitmap;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class frag_atividade_pda_list extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    Context ctx;

    View mContentView;

    ListView listView;
    ProgressBar loading_spinner;
    SwipeRefreshLayout swipLayout;
    TextView txtSemDados;
    FloatingActionButton FAB;

    /**
     * Assigned only by FetchDataAsyncTask on a background thread and read by loadData in
     * onPostExecute. If a fetch fails, the previous list is kept.
     */
    ArrayList<Atividade> Atividade_List;

    /**
     * Set by setPermissionFAB. CreatePDAAsyncTask reads its CD_EMPRESA, so setPermissionFAB must
     * run before the button can be used, as it does in onViewCreated.
     */
    Usuario wUsuario;

    /**
     * Holds the plan fetched or created in the background. The matching onPostExecute passes it to
     * callAtividadePdaMain.
     */
    Atividade_Pda newinput;
    Atividade atvquery;
    /**
     * Failure details written in doInBackground and read by the onPostExecute alert dialogs.
     */
    StatusCode status;

    LoadDataAsyncTask TASK;
    FetchDataAsyncTask TASKFetch;
    CreatePDAAsyncTask TASKCreate;
    FetchPDADataAsyncTask TASKFetchPDAData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_atividade_pda_list, container, false);

        ctx = getActivity();
        mContentView = v;

        loading_spinner = mContentView.findViewById(R.id.loading_spinner);
        txtSemDados = mContentView.findViewById(R.id.txtSemDados);
        swipLayout = mContentView.findViewById(R.id.swipLayout);

        txtSemDados.setVisibility(View.GONE);
        loading_spinner.setVisibility(View.VISIBLE);
        swipLayout.setOnRefreshListener(this);

        try {
            // Any broadcast with this action re-renders the list through ondidReceiveData.
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
        } catch (Exception ignored) { }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list);

        // With no connection, no fetch runs, so the spinner is hidden here. Otherwise loadData
        // hides it when the fetch ends.
        if (SystemUtils.isConnected(ctx)) {
            TASKFetch  = new FetchDataAsyncTask();
            TASKFetch.execute();
        } else {
            loading_spinner.setVisibility(View.GONE);
        }

        FAB = view.findViewById(R.id.FAB);
        setPermissionFAB();

        FAB.setOnClickListener(v -> {

            if (!SystemUtils.isConnected(ctx))
                return;

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
            builder.setTitle("Aviso");
            builder.setMessage("Confirma a criação de um novo plano de ação? \nVocê será o moderador do plano.");
            // The creation task starts only after the user confirms, so one tap on the button
            // alone never creates a plan.
            builder.setPositiveButton("Sim", (dlg, which) -> {
                TASKCreate = new CreatePDAAsyncTask();
                TASKCreate.execute();
                dlg.dismiss();
            });

            builder.setNegativeButton("Não", (dlg, which) -> dlg.cancel());

            android.app.AlertDialog dialog = builder.create();
            dialog.show();
            // The button colours can only be set after show(), because getButton returns the
            // buttons only once the dialog is built.
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
            dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {

        try { if (SystemUtils.isConnectedSilent(ctx)) {
            TASKFetch  = new FetchDataAsyncTask();
            TASKFetch.execute();
        } else {
            // Without a fetch, nothing reaches loadData to stop the swipe indicator, so it is
            // stopped here.
            swipLayout.setRefreshing(false);
            loading_spinner.setVisibility(View.GONE);
        }} catch (Exception e) { swipLayout.setRefreshing(false); }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Each cancel has its own try, because a task that never ran is still null. Its exception
        // must not skip cancelling the others.
        try { TASK.cancel(true); } catch (Exception ignored) { }
        try { TASKFetch.cancel(true); } catch (Exception ignored) { }
        try { TASKCreate.cancel(true); } catch (Exception ignored) { }
        try { TASKFetchPDAData.cancel(true); } catch (Exception ignored) { }

        try { LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidReceiveData);
        } catch (Exception ignored) { }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try { TASK.cancel(true); } catch (Exception ignored) { }
        try { TASKFetch.cancel(true); } catch (Exception ignored) { }
        try { TASKCreate.cancel(true); } catch (Exception ignored) { }
        try { TASKFetchPDAData.cancel(true); } catch (Exception ignored) { }

        try { LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidReceiveData);
        } catch (Exception ignored) { }
    }

    @Override
    public void onResume()
    {
        try {
            // Re-enables the list that was disabled by a row tap when the user returns from the
            // plan screen.
            new Handler().postDelayed(() -> listView.setEnabled(true), 500);
            new Handler().postDelayed(() -> loading_spinner.setVisibility(View.GONE), 2000);
            setPermissionFAB();
        } catch (Exception ignored) { }

        try {
            // LocalBroadcastManager ignores unregistering a receiver it does not hold.
            // Unregistering first keeps the receiver registered once, even when onCreateView has
            // already registered it.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(ondidReceiveData);
            LocalBroadcastManager.getInstance(ctx).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
        } catch (Exception ignored) { }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result, whatever the request code, refetches the list, so changes made on the plan
        // screen appear here.
        super.onActivityResult(requestCode, resultCode, data);
        TASKFetch = new FetchDataAsyncTask();
        TASKFetch.execute();
    }

    private void loadData() {

        try {

            // A list that was never fetched is null, so size() throws. That case goes to the catch
            // block, which shows the no-data text as an empty list does.
            if (Atividade_List.size() <= 0) {
                listView.setAdapter(null);
                txtSemDados.setVisibility(View.VISIBLE);
            } else {
                txtSemDados.setVisibility(View.GONE);

                row_atividade_pda_list rowSetor;
                rowSetor = new row_atividade_pda_list(Atividade_List, ctx);
                listView.setAdapter(rowSetor);

                listView.setOnItemClickListener((arg0, view, position, id) -> {
                    if (SystemUtils.isConnected(ctx)) {
                        // Disabling the list blocks a second tap while the plan downloads.
                        // FetchPDADataAsyncTask re-enables it 500 ms after it finishes.
                        listView.setEnabled(false);
                        atvquery = Atividade_List.get(position);
                        TASKFetchPDAData = new FetchPDADataAsyncTask();
                        TASKFetchPDAData.execute();
                    }
                });

            }

        } catch (Exception e) {
            txtSemDados.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> listView.setEnabled(true), 500);
        }

        // The spinner and swipe indicator are cleared on every path, including the catch.
        loading_spinner.setVisibility(View.GONE);
        swipLayout.setRefreshing(false);
    }

    private void setPermissionFAB() {

        wUsuario = Usuario.GetUsuarioAppDB(ctx);
        // NIVEL_ACESSO is a numeric string. For example, "7" hides the create button and "3" shows
        // it.
        int oCD_USUARIO_LEVEL = Integer.parseInt(wUsuario.NIVEL_ACESSO);

        if (oCD_USUARIO_LEVEL == 7) { FAB.setVisibility(View.GONE);
        } else { FAB.setVisibility(View.VISIBLE); }
    }

    /**
     * The background step does no work. This task only re-renders the list already in memory, with
     * the spinner shown, when the broadcast arrives.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String>
    {

        protected void onPreExecute() {
            super.onPreExecute();

            loading_spinner.setVisibility(View.VISIBLE);

        }

        protected void onPostExecute(final String success){

            loadData();

        }

        @Override
        protected String doInBackground(Void... arg0) {

            return "0";

        }

    }

    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String>
    {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(final String success){

            // loadData runs whether the result is "0" or "-1". After a failure, it shows whatever
            // list was held before.
            loadData();

        }

        @Override
        protected String doInBackground(Void... arg0) {

            try {

                Usuario usuario = Usuario.GetUsuarioAppDB(ctx);

                // The two "0" arguments are passed as fixed values for every fetch.
                Atividade_List = Atividade_Pda.GetAtividadeListFromServer(ctx, usuario.CD_EMPRESA, "0" , "0");

                return "0";

            } catch (Exception ignored) { }

            return "-1";

        }

    }

    private class FetchPDADataAsyncTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            Toast.makeText(ctx, "Buscando Prontuário. Aguarde...", Toast.LENGTH_LONG).show();
            // Hides the create button during the download. callAtividadePdaMain, or the failure
            // branch, restores it through setPermissionFAB.
            FAB.setVisibility(View.GONE);
            loading_spinner.setVisibility(View.VISIBLE);
            listView.setEnabled(false);

        }

        protected void onPostExecute(final String success){

            new Handler().postDelayed(() -> listView.setEnabled(true), 500);

            if (success.equals("0")) {
                callAtividadePdaMain(newinput);
            } else {
                loading_spinner.setVisibility(View.GONE);
                setPermissionFAB();
                // The message comes from the status field, which the catch block fills with the
                // exception message.
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Ocorreu um problema na tentativa de abrir o plano de ação: \n" + (status != null ? status.MESSAGE : ""), false);

            }

        }

        @Override
        protected String doInBackground(Void... arg0) {

            try {

                // Downloads the full plan for the tapped row, saves it locally with flag 0, then
                // loads the bitmaps of its documents before the save result is checked.
                newinput = Atividade_Pda.GetFromServer(ctx, atvquery.CD_EMPRESA, atvquery.CD_ATIVIDADE, 0);

                StatusCode status = Atividade_Pda.SetAtividade(ctx, newinput, 0);

                Atividade_Doc_Bitmap.getAllBitmapsFromDocsLocalOrServer(ctx, newinput.ATIVIDADE_DOCS);

                if (status.CODE != 0) {
                    // Throwing sends a non-zero save result into the same catch path as any other
                    // failure, so the field status carries its message.
                    throw new AppException(status.CODE, status.MESSAGE);
                }

                return "0";

            } catch (Exception e) {
                status = new StatusCode();
                status.CODE = -100;
                status.MESSAGE = e.getMessage();
            }

            return "-1";

        }

    }

    private class CreatePDAAsyncTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Making the button unclickable until onPostExecute stops a second tap from starting
            // another creation.
            FAB.setClickable(false);
            loading_spinner.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(final String success){

            FAB.setClickable(true);
            loading_spinner.setVisibility(View.GONE);

            if (success.equals("0")) {
                callAtividadePdaMain(newinput);
            } else {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Ocorreu um problema na tentativa de criação de um novo plano de ação: \n" + status.MESSAGE, false);
            }

        }

        @Override
        protected String doInBackground(Void... arg0) {

            try {

                newinput = Atividade_Pda.getNewFromServer(ctx, wUsuario.CD_EMPRESA, "0", "1");

                // A new plan with no CD_EMPRESA is treated as missing administrative settings.
                // Nothing is saved, and that message is reported.
                if (newinput.CD_EMPRESA == null) {
                    status = new StatusCode();
                    status.CODE = -100;
                    status.MESSAGE = "Faltam Configurações administrativas e o Plano de Ação não foi criado.";
                    return "-1";
                }

                // Saves the new plan with flag 1, unlike the flag 0 used when opening an existing
                // plan. A non-zero code keeps the status message returned by the save for the
                // dialog.
                status = Atividade_Pda.SetAtividade(ctx, newinput, 1);
                if (status.CODE != 0) {
                    return "-1";
                }

                return "0";

            } catch (Exception e) {
                status = new StatusCode();
                status.CODE = -100;
                status.MESSAGE = e.getMessage();
            }

            return "-1";

        }

    }

    private void callAtividadePdaMain(Atividade atividade) {

        Intent mIntent = new Intent(ctx, act_ativi_pda_main.class);

        // The key fields are written into the static Audit object first. The next line then
        // replaces it with the locally stored record for the same CD_ATIVIDADE.
        act_ativi_pda_main.Audit.CD_EMPRESA = atividade.CD_EMPRESA;
        act_ativi_pda_main.Audit.CD_ATIVIDADE = atividade.CD_ATIVIDADE;

        act_ativi_pda_main.Audit = Atividade.getAtividade(ctx, atividade.CD_ATIVIDADE);

        // The plan screen also receives the company and activity codes as intent extras.
        mIntent.putExtra("CD_EMPRESA", atividade.CD_EMPRESA);
        mIntent.putExtra("CD_ATIVIDADE", atividade.CD_ATIVIDADE);

        // Request code 1 brings control back to onActivityResult, which refetches the list.
        startActivityForResult(mIntent, 1);

        loading_spinner.setVisibility(View.GONE);
        setPermissionFAB();
    }

    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null intent triggers a redraw. It reloads Atividade_List from memory and
            // does not fetch from the server.
            if (intent != null) {
                try {
                    TASK = new LoadDataAsyncTask();
                    TASK.execute();
                } catch (Exception ignored) {
                }
            }
        }
    };

}

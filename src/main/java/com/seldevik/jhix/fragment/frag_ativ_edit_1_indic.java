/*
 * Shows the indicators of the activity held in act_ativi_main.Audit as a read-only list, and opens
 * act_indicador_edit for a tapped indicator. LoadDataAsyncTask reloads the activity record and its
 * indicator list off the main thread. On that same thread, setupHeaderClasse blanks repeated class
 * names and fills in audited values. The adapter is then built on the main thread. A load starts
 * when the view is created, after any edit screen returns, and on resume when onPause cut the
 * previous load short. The fields Audit and Atividade_Indicador_list are written by the background
 * task and read by the UI callbacks and RVGoToPosition.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_main;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.drawerItems.row_item_indicador_res;

import java.util.ArrayList;

public class frag_ativ_edit_1_indic extends Fragment{

    Context                                     mContext;
    View                                        mContentView;

    TextView                                    DC_ATIVIDADE;
    RecyclerView                                recyclerView;
    ListView                                    listView;
    TextView                                    txtSemDados;
    ProgressBar                                 loading_spinner;
    row_item_indicador_res                      adapter_readonly;
    /**
     * Holds the most recent load. onPause cancels it and onResume checks it, so every new load
     * must be stored here for that pairing to work.
     */
    LoadDataAsyncTask                           TASK;

    /**
     * Starts as the shared act_ativi_main.Audit object when the fragment is built. Each load
     * replaces it with a copy read again by CD_ATIVIDADE, and that copy is what onPostExecute and
     * RVGoToPosition read.
     */
    Atividade                                   Audit = act_ativi_main.Audit;
    ArrayList<Atividade_Indicador>              Atividade_Indicador_list;

    // --------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view               = inflater.inflate(R.layout.frag_ativ_edit_1_indic, container, false);
        mContext                = getActivity();
        mContentView            = view;

        // StrictMode exists only from API 9, so older devices skip this. permitAll turns off
        // thread policy checks, so disk or network calls made on the main thread are not flagged.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        DC_ATIVIDADE    = (TextView) mContentView.findViewById(R.id.DC_ATIVIDADE);
        loading_spinner = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);
        txtSemDados     = (TextView) mContentView.findViewById(R.id.txtSemDados);
        listView        = (ListView) mContentView.findViewById(R.id.list_res);

        // The spinner stays visible from inflation until a load's onPostExecute hides it.
        loading_spinner.setVisibility(View.VISIBLE);
        return view;

    }

    // --------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the load here, after onCreateView, ensures the views found there exist when
        // onPostExecute uses them.
        TASK = new LoadDataAsyncTask();
        TASK.execute();
    }

    // --------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // --------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        try {
            // A cancelled AsyncTask never runs onPostExecute, so the list keeps its last contents.
            // Any exception from cancelling is ignored. A finished load is not marked cancelled,
            // so onResume restarts only a load that was cut short.
            if (TASK.getStatus() != AsyncTask.Status.FINISHED) TASK.cancel(true);
        } catch (Exception ex) { }
    }

    // --------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Only a load cut short by onPause is restarted. A null TASK or a task that finished
        // normally is left alone.
        if (TASK != null && TASK.isCancelled()) {
            TASK = new LoadDataAsyncTask();
            TASK.execute();
        }
    }

    // --------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return reloads the list, whatever its request or result code, so changes made in
        // act_indicador_edit show up.
        TASK = new LoadDataAsyncTask();
        TASK.execute();
    }


    // --------------------------------------------------------------------------
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detaching and reattaching in one transaction destroys and rebuilds the view. That reruns
        // onCreateView and onViewCreated, so a fresh load starts each time the page becomes
        // visible.
        if (isVisibleToUser == true) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction = fragmentTransaction.detach(this);
            fragmentTransaction = fragmentTransaction.attach(this);
            fragmentTransaction.commit();
        }
    }

    // --------------------------------------------------------------------------
    // Blanks repeated class names so only the first indicator of each class shows it
    private void setupHeaderClasse() {
        Atividade_Indicador lItem = new Atividade_Indicador();
        String lAtual = "";
        // Each name is compared only with the previous kept name, so the list must be grouped by
        // class. For example, A, A, B, B becomes A, blank, B, blank, while A, B, A keeps all three
        // names.
        for (int ii = 0; ii < Atividade_Indicador_list.size(); ii++) {
            try {
                lItem = Atividade_Indicador_list.get(ii);
                if (ii == 0) {
                    lAtual = lItem.DC_CLASSE;
                } else {
                    if (lAtual.equals( lItem.DC_CLASSE)) {
                        lItem.DC_CLASSE = ""; }
                    else {
                        lAtual = lItem.DC_CLASSE; }
                }
                // Each item's audited value is also replaced by the consolidated figure for its
                // company, activity, class and indicator. An exception on one item skips the rest
                // of that item's work, and the loop continues with the next.
                lItem.VL_AUDITADO   = Atividade_Indicador.getVL_AUDITADOConsolidado(mContext, lItem.CD_EMPRESA, lItem.CD_ATIVIDADE, lItem.CD_CLASSE, lItem.CD_INDICADOR);
                Atividade_Indicador_list.set(ii,lItem);
            } catch (Exception ex)
            {
                 }
        }
    }

    // --------------------------------------------------------------------------
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Audit = act_ativi_main.Audit;
                // The activity is read again by the code in the shared act_ativi_main.Audit, so
                // the title and status shown come from storage rather than from the object the
                // fragment started with.
                Audit = Atividade.getAtividade(mContext, act_ativi_main.Audit.CD_ATIVIDADE);
                Atividade_Indicador_list = Atividade_Indicador.getAtividade_Indicador_list(getActivity(), act_ativi_main.Audit.CD_ATIVIDADE);
                setupHeaderClasse();
                // The task returns "0" on success and on failure alike. onPostExecute ignores the
                // value and works from whatever list it finds.
                return "0";
            } catch (Exception e) { }
            return "0";
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                // If no list has been loaded yet, size throws and the catch skips straight to
                // hiding the spinner, leaving the screen unchanged.
                if (Atividade_Indicador_list.size() == 0) {
                    txtSemDados.setVisibility(View.VISIBLE);
                } else {
                    txtSemDados.setVisibility(View.GONE);
                    DC_ATIVIDADE.setText (Audit.DC_ATIVIDADE);

                    // The adapter gets the same list object that the click handler indexes, plus
                    // the activity's ID_STATUS.
                    adapter_readonly = new row_item_indicador_res(Atividade_Indicador_list, getContext(), 0, Audit.ID_STATUS);
                    listView.setAdapter(adapter_readonly);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            // Disabling the list for one second drops repeated taps that would
                            // otherwise open several edit screens.
                            listView.setEnabled(false);
                            Atividade_Indicador lItem = Atividade_Indicador_list.get(i);
                            Intent intent = new Intent(mContext, act_indicador_edit.class);
                            intent.putExtra("CD_EMPRESA", lItem.CD_EMPRESA);
                            intent.putExtra("CD_ATIVIDADE", lItem.CD_ATIVIDADE);
                            intent.putExtra("CD_CLASSE", lItem.CD_CLASSE);
                            intent.putExtra("CD_INDICADOR", lItem.CD_INDICADOR);
                            // Request code 1 is not checked on return, because onActivityResult
                            // reloads for any result.
                            startActivityForResult(intent, 1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setEnabled(true);
                                }
                            }, 1000);
                        }
                    });

                }
            } catch (
                    Exception e) {
            }

            loading_spinner.setVisibility(View.GONE);
        }

    }

    // --------------------------------------------------------------------------
    public void RVGoToPosition(){
        int lpos = 0;
        // ID_STATUS must be numeric text, or parseInt throws before the pending index is cleared.
        // For example, status "2" with IndicadorPendente 5 waits 500 ms on the calling thread and
        // then scrolls to row 5, while status "3" scrolls nowhere. Either way the pending index is
        // set back to 0 afterwards, so it is used at most once.
        if (Integer.parseInt(Audit.ID_STATUS) <= 2) {
            lpos = ((act_ativi_main) getActivity()).IndicadorPendente;
            // Zero means nothing is pending, so row 0 is never selected through this path.
            if (lpos != 0) {
                SystemClock.sleep(500);
                listView.setSelection(lpos);
            }
        }
        ((act_ativi_main) getActivity()).IndicadorPendente = 0;
    }

}

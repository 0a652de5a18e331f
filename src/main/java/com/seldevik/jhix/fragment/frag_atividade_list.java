/*
 * Lists the activities picked by a saved menu filter and lets the user open one in the main
 * activity or create a new one. The number stored under "didAct_Main_Change_Menu" chooses which
 * Atividade query fills Atividade_List. LoadDataAsyncTask runs that query off the main thread when
 * the view is created and after activity results. loadData runs the same query on the calling
 * thread, for swipe refreshes and for the local broadcast. A swipe first calls
 * DBIntegration.setSynkAtividadeFromServer when SystemUtils reports a connection. Tapping a row
 * stores the chosen activity in the shared act_ativi_main.Audit and switches the host to page 1.
 */
package com.seldevik.jhix.fragment;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_main;
import com.seldevik.jhix.act_ativi_new;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.row_atividade_list;
import com.seldevik.jhix.utils.BadgeUtils;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

public class frag_atividade_list extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    Context mContext;
    View mContentView;
    ProgressBar loading_spinner;
    TextView txtSemDados;
    SwipeRefreshLayout swipLayout;
    ListView listView;

    private row_atividade_list adapter2;

    /**
     * Written both by the background task and by loadData on the main thread. The click handlers
     * capture the list instance they were built with instead of reading this field later.
     */
    ArrayList<Atividade> Atividade_List;

    LoadDataAsyncTask TASK;
    FetchDataAsyncTask TASKFetch;


    // -----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // The host must be act_ativi_main. requireNonNull throws when the fragment has no
        // activity.
        super.onResume();
        ((act_ativi_main) Objects.requireNonNull(getActivity())).checkVersionApp();
        ((act_ativi_main) Objects.requireNonNull(getActivity())).checkQASetupInicial();
        // The spinner is hidden on every resume. This includes a spinner left showing by a load
        // that onPause cancelled, since a cancelled task never reaches onPostExecute. The load
        // itself is not restarted here.
        loading_spinner.setVisibility(View.GONE);
        BadgeUtils.clearBadge(mContext);

        try {
            // Paired with the unregister in onPause. A broadcast with action
            // "com.seldevik.jhix.didReceiveData" reloads the list through loadData.
            LocalBroadcastManager.getInstance(mContext).registerReceiver((ondidReceiveData), new IntentFilter("com.seldevik.jhix.didReceiveData")
            );
        } catch (Exception ex) { }
    }

    // -----------------------------------------------------------------------------------
    @Override
    public void onRefresh() {
        // If the task cannot be created or started, the pull indicator is stopped here. Otherwise
        // FetchDataAsyncTask.onPostExecute stops it.
        try {
            TASKFetch = new FetchDataAsyncTask();
            TASKFetch.execute();
        }catch(Exception e){
            swipLayout.setRefreshing(false);
        }

    }

    // -----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view   = inflater.inflate(R.layout.frag_atividade_list, container, false);
        mContext = getActivity();
        mContentView = view;

        loading_spinner    = view.findViewById(R.id.loading_spinner);
        txtSemDados        = mContentView.findViewById(R.id.txtSemDados);

        swipLayout = mContentView.findViewById(R.id.swipLayout);
        // The no-data text stays hidden until a load finds the list empty. The spinner stays
        // visible until a load finishes or onResume hides it.
        txtSemDados.setVisibility(View.GONE);
        loading_spinner.setVisibility(View.VISIBLE);
        swipLayout.setOnRefreshListener(this);

        return view;
    }

    // -----------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    // -----------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // -----------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        // The load starts only after listView is found, because onPostExecute sets its adapter.
        TASK = new LoadDataAsyncTask();
        TASK.execute();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.FAB);
        // NIVEL_ACESSO must be numeric text, or parseInt throws out of onViewCreated. The user
        // record is read on the main thread. Level 7 hides the add button: for example "7" hides
        // it and "3" keeps it. The click listener is attached in both cases.
        int nivel   = Integer.valueOf(Integer.parseInt(Usuario.GetUsuarioAppDB(mContext).NIVEL_ACESSO));
        if (nivel == 7) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View f) {
                // Blocking clicks on the tapped view for one second stops a double tap from
                // opening two creation screens. The delayed runnable re-enables the view.
                f.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        f.setClickable(true);
                    }
                }, 1000);

                Intent intent = new Intent(getActivity(), act_ativi_new.class);
                // The screen is started through the host activity with request code 0, so its
                // result goes to the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 0);

            }
        });

    }

    // -----------------------------------------------------------------------------------
    public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A null intent is ignored. Any exception from loadData is swallowed, so a failed
            // reload leaves the list as it was.
            if (intent != null) {
                try {

                    // LocalBroadcastManager delivers on the main thread, so loadData's query runs
                    // there. The receiver acts only while it is registered, between onResume and
                    // onPause.
                    loadData();
                } catch (Exception ex) { }
            }
        }
    };

    // -----------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        try {
            // A cancelled load never updates the list. Only a later activity result, broadcast or
            // swipe refresh loads it again.
            TASK.cancel(true);
        } catch (Exception ex) { }
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(ondidReceiveData);
        } catch (Exception ex) { }
    }

    // --------------------------------------------------------------------------
    public void loadData()
    {
        try {
            // The stored filter is text that gets parsed. "1" picks getAtividadePendenteAll, "2"
            // picks getAtividadeMenor30D, "3" picks getAtividadeMenor90D, and any other number
            // loads the full list. Missing or non-numeric text throws into the catch, which also
            // loads the full list.
            switch (Integer.parseInt( Preference.getString(mContext,  "didAct_Main_Change_Menu"))) {
                case 1: Atividade_List = Atividade.getAtividadePendenteAll(getActivity()); break;
                case 2: Atividade_List = Atividade.getAtividadeMenor30D(getActivity()); break;
                case 3: Atividade_List = Atividade.getAtividadeMenor90D(getActivity()); break;
                default: Atividade_List = Atividade.getAtividadeAll(getActivity()); break;
            }
        } catch (Exception ex) {
            Atividade_List = Atividade.getAtividadeAll(getActivity());
        }

        // set Adapter
        try {
            // An empty list is swapped for the no-data text. A null list throws, and the catch
            // shows the text without hiding the list.
            if (Atividade_List.size() <= 0) {
                txtSemDados.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                txtSemDados.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The handler captures this list object, so row indexes keep matching what the
                // adapter shows even if a later load reassigns Atividade_List.
                final ArrayList<Atividade> shownList = Atividade_List;
                adapter2 = new row_atividade_list(shownList, getContext());
                listView.setAdapter(adapter2);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        listView.setEnabled(false);
                        Atividade lAtividade = shownList.get(i);

                        // Audit is first updated in place and then replaced by the stored record
                        // for the tapped code. Anything still holding the old object sees the new
                        // codes but not the reloaded record.
                        act_ativi_main.Audit.CD_EMPRESA = lAtividade.CD_EMPRESA;
                        act_ativi_main.Audit.CD_ATIVIDADE = lAtividade.CD_ATIVIDADE;

                        act_ativi_main.Audit = Atividade.getAtividade(getActivity(), lAtividade.CD_ATIVIDADE);

                        ((act_ativi_main) getActivity()).setCurrentPage(1);

                        // Unlike the handler built in LoadDataAsyncTask, this one disables the
                        // list for one second to drop repeated taps during the page switch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
            }
        } catch (Exception ex) {
            txtSemDados.setVisibility(View.VISIBLE);
        }
        // This runs on every path that gets through the queries, so a broadcast-triggered reload
        // also stops a running pull-to-refresh indicator.
        swipLayout.setRefreshing(false);

    }

    // -----------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads for any request and result code.
        super.onActivityResult(requestCode, resultCode, data);
        TASK = new LoadDataAsyncTask();
        TASK.execute();
    }

    // --------------------------------------------------------------------------
    private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Without a connection the sync is skipped and "0" is still returned. A failed
                // sync returns "-1". onPostExecute ignores the value and always reloads from local
                // data, so a refresh updates the screen even offline.
                if (SystemUtils.isConnectedSilent(mContext)) {
                    DBIntegration.setSynkAtividadeFromServer(mContext); }
                return "0";
            } catch (Exception e) {
                return "-1";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // loadData runs its query here on the main thread, after the sync has finished in the
            // background.
            loadData();
            loading_spinner.setVisibility(View.GONE);
            swipLayout.setRefreshing(false);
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
                // This is the same filter mapping as loadData, run on the worker thread.
                switch (Integer.parseInt( Preference.getString(mContext,  "didAct_Main_Change_Menu"))) {
                    case 1: Atividade_List = Atividade.getAtividadePendenteAll(getActivity()); break;
                    case 2: Atividade_List = Atividade.getAtividadeMenor30D(getActivity()); break;
                    case 3: Atividade_List = Atividade.getAtividadeMenor90D(getActivity()); break;
                    default: Atividade_List = Atividade.getAtividadeAll(getActivity()); break;
                }
            } catch (Exception ex) {
                try {
                    Atividade_List = Atividade.getAtividadeAll(getActivity()); }
                catch (Exception ex2) {
                    // "-1" is returned only when both the filtered query and the full-list
                    // fallback throw. Atividade_List then keeps whatever it held before.
                    return "-1"; }
            }
            return "0";

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (result.equals("0")) {
                    // This path toggles only txtSemDados. It leaves listView's visibility as the
                    // last loadData call set it.
                    if(Atividade_List.size() <= 0) {
                        txtSemDados.setVisibility(View.VISIBLE);
                    } else {
                        final ArrayList<Atividade> shownList = Atividade_List;
                        adapter2 = new row_atividade_list(shownList, getContext());
                        listView.setAdapter(adapter2);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                                // Rows are matched by index against the captured list, as in
                                // loadData. This handler does not disable the list while the page
                                // changes.
                                Atividade lAtividade = shownList.get(i);

                                act_ativi_main.Audit.CD_EMPRESA = lAtividade.CD_EMPRESA;
                                act_ativi_main.Audit.CD_ATIVIDADE = lAtividade.CD_ATIVIDADE;

                                act_ativi_main.Audit = Atividade.getAtividade(getActivity(), lAtividade.CD_ATIVIDADE);

                                ((act_ativi_main) getActivity()).setCurrentPage(1);

                            }
                        });
                        txtSemDados.setVisibility(View.GONE);
                    }
                } else {
                    txtSemDados.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                txtSemDados.setVisibility(View.VISIBLE);
            }
            loading_spinner.setVisibility(View.GONE);
        }
    }
}

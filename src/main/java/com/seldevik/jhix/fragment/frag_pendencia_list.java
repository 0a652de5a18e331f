/*
 * Shows locally stored Atividade_Indicador_Pendencia rows and picks the query from the saved menu
 * choice "didAct_Pendencia_Change_Menu". There are three ways to reload the list. Swipe-to-refresh
 * runs FetchDataAsyncTask, which sends local changes, pulls server changes and stores the sync
 * date, then reloads. A local broadcast on "com.seldevik.jhix.didReceiveData" reloads directly.
 * Returning from act_pendencia_edit also reloads. Every path ends in loadData, which rebuilds
 * resultList and the adapter together, so a tapped position always indexes the list the adapter is
 * showing.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_pendencia_edit;
import com.seldevik.jhix.act_pendencia_list;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.drawerItems.row_item_pendencia;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Objects;

public class frag_pendencia_list extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  TextView txtSemDados;
  ListView listView;
  row_item_pendencia adapter;

  /**
   * These four keys belong to the row tapped last. They start as "0", are overwritten on each tap
   * and are sent as the edit screen's extras.
   */
  private String CD_EMPRESA = "0";
  private String CD_ATIVIDADE = "0";
  private String CD_CLASSE = "0";
  private String CD_INDICADOR = "0";

  /**
   * Each loadData call replaces this list rather than changing it. The click listener reads it by
   * position, so it must stay the list the current adapter was built from.
   */
  private ArrayList<Atividade_Indicador_Pendencia> resultList = new ArrayList<Atividade_Indicador_Pendencia>();

  // for swipe refresh action
  SwipeRefreshLayout swipLayout;
  /**
   * Holds the latest sync task. Each refresh starts a new task and does not cancel an earlier one.
   */
  FetchDataAsyncTask TASKFetch;


  @Override
  public void onResume() {
    super.onResume();
    ((act_pendencia_list) Objects.requireNonNull(getActivity())).checkVersionApp();
    // onPause drops the receiver that onCreateView registers, so it is registered again here.
    try {
      // On the first display, onCreateView has already registered and onPause has not run yet.
      // Unregistering first stops the receiver from being added a second time, which would make
      // each broadcast reload twice.
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ondidReceiveData);
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ondidReceiveData, new IntentFilter("com.seldevik.jhix.didReceiveData"));
    } catch (Exception ex) {
    }
  }

  /**
   * Runs the sync off the UI thread and returns "0", or "-1" on any exception. onPostExecute
   * ignores that value and, while the screen is still there, reloads local data and stops the
   * spinner, so a failed sync still shows what is stored.
   */
  private class FetchDataAsyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

      try {
        // When offline, nothing is sent or stored, and "0" is still returned, so onPostExecute
        // just reloads local data.
        if (SystemUtils.isConnectedSilent(frag_pendencia_list.this.getActivity())) {
          // sincroniza pedidos
          Atividade_Indicador_Pendencia.SendAtividade_Indicador_PendenciaToServer(frag_pendencia_list.this.getActivity());

          // busca as novas alterações feitas no servidor por outros dispositivos
          Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(frag_pendencia_list.this.getActivity());

          // If the server gives an empty date, the device date is used, so the stored sync stamp
          // is never blank.
          String databaseSynchronizedDate = DBIntegration.getSysdateFromServer(frag_pendencia_list.this.getActivity());
          if (databaseSynchronizedDate.equals("")) {
            databaseSynchronizedDate = DateUtil.getStrSysDate();
          }
          // Written only after both the send and the fetch finished without throwing. An exception
          // jumps to the catch and leaves the old stamp.
          Preference.setString(frag_pendencia_list.this.getActivity(), "dtSyncPendenciaToServer", databaseSynchronizedDate);
        }

      } catch (Exception e) {
        return "-1";
      }
      return "0";
    }

    @Override
    protected void onPostExecute(String result) {
      // A screen left during the sync has no activity to load into.
      if (!isAdded()) return;
      loadData();
      swipLayout.setRefreshing(false);
    }
  }

  @Override
  public void onRefresh() {
    // sincroniza com o servidor e recarrega os dados locais
    try {
      TASKFetch = new frag_pendencia_list.FetchDataAsyncTask();
      TASKFetch.execute();
    } catch (Exception e) {
      // If the task cannot start, the spinner is stopped here, since onPostExecute will never run.
      swipLayout.setRefreshing(false);
    }
  }

  /**
   * Any non-null intent on the registered action reloads the list. A failure inside loadData is
   * swallowed.
   */
  public BroadcastReceiver ondidReceiveData = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      // Action do something when data has been received
      if (intent != null) {
        try {

          loadData();
        } catch (Exception ex) {
        }
      }

    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    try {
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver((ondidReceiveData),
          new IntentFilter("com.seldevik.jhix.didReceiveData")
      );
    } catch (Exception ex) {
    }

    return inflater.inflate(R.layout.frag_pendencia_list, container, false);
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ondidReceiveData);
    } catch (Exception ex) {
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    listView = (ListView) view.findViewById(R.id.list);
    txtSemDados = (TextView) view.findViewById(R.id.txtSemDados);

    swipLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipLayout);
    // The fragment itself handles the swipe through onRefresh.
    swipLayout.setOnRefreshListener(this);

    // The first load uses stored data only, before any sync, so rows appear at once.
    loadData();

  }

  private void loadData() {

    try {
      // The preference holds the menu choice as text. "1" loads open items, "2" the 30-day items,
      // "3" the 90-day items, and "0" or any other number loads the full list. For example, "2"
      // calls getMenor30DList. A missing or non-numeric value makes parseInt throw, and the catch
      // loads the full list.
      int didMenuChangePendenciaList = Integer.parseInt(Preference.getString(getActivity(), "didAct_Pendencia_Change_Menu"));
      switch (didMenuChangePendenciaList) {

        case 1:  // todas abertas
          resultList = Atividade_Indicador_Pendencia.getAbertasList(getActivity());
          break;
        case 2:  // pedencias para 30 dias
          resultList = Atividade_Indicador_Pendencia.getMenor30DList(getActivity());
          break;
        case 3:  // pedencias para 90 dias
          resultList = Atividade_Indicador_Pendencia.getMenor90DList(getActivity());
          break;
        case 0:
        default:
          resultList = Atividade_Indicador_Pendencia.getList(getActivity());
          break;
      }
    } catch (Exception ex) {
      // carrega dados default
      resultList = Atividade_Indicador_Pendencia.getList(getActivity());
    }

    try {
      // An empty result hides the list and shows txtSemDados instead.
      if (resultList.size() > 0) {
        listView.setVisibility(View.VISIBLE);
        txtSemDados.setVisibility(View.GONE);
        // pass results to listViewAdapter class
        adapter = new row_item_pendencia(resultList, getActivity());
        // binds the Adapter to the ListView
        listView.setAdapter(adapter);
        // The listener is set again on each load. It reads the resultList field, not a copy, so it
        // sees the list built in the same call.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Disabling the list stops a quick second tap from opening a second edit screen.
            listView.setEnabled(false);

            Atividade_Indicador_Pendencia item = resultList.get(position);

            CD_EMPRESA = item.CD_EMPRESA;
            CD_ATIVIDADE = item.CD_ATIVIDADE;
            CD_CLASSE = item.CD_CLASSE;
            CD_INDICADOR = item.CD_INDICADOR;

            // abre a tela de cadastro e passa o objeto
            Intent intent = new Intent(frag_pendencia_list.this.getContext(), act_pendencia_edit.class);
            intent.putExtra("CD_EMPRESA", CD_EMPRESA);
            intent.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
            intent.putExtra("CD_CLASSE", CD_CLASSE);
            intent.putExtra("CD_INDICADOR", CD_INDICADOR);
            // onActivityResult reloads on return, so edits show without a manual refresh.
            startActivityForResult(intent, frag_pendencia_list.ACTIVITY_REQUEST);

            // reativa a lista após um segundo para evitar cliques repetidos
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                listView.setEnabled(true);
              }
            }, 1000);

          }
        });
      } else {
        listView.setVisibility(View.GONE);
        txtSemDados.setVisibility(View.VISIBLE);
      }
    } catch (Exception ex) {
      // On any failure the empty-state text is shown, and the list's visibility is left as it was.
      txtSemDados.setVisibility(View.VISIBLE);
    }

    // Stopping the spinner here also covers loads started by a broadcast, by view creation or by
    // returning from the edit screen.
    swipLayout.setRefreshing(false);

  }

  public static final int ACTIVITY_REQUEST = 1;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    super.onActivityResult(requestCode, resultCode, intent);
    // Reloads for any request code and any result code, including a cancelled edit.
    loadData();
  }

}

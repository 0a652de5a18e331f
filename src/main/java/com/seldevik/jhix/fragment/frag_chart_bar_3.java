/*
 * Loads one set of aggregated values and shows it as a tappable list in the shared bar-chart
 * layout. onCreateView copies the dashboard filter into the static param, overrides only TYPE, and
 * starts UpdateDataAsyncTask. The task shows the spinner and calls loadChart in the background,
 * which reads remotely or locally depending on act_dash_main.isOnLine. It then calls ShowChart on
 * the UI thread and hides the spinner. ShowChart binds result_list to the list or shows the
 * no-data label, and a tap opens an alert dialog with the item's label and value.
 */
package com.seldevik.jhix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_dash_main;
import com.seldevik.jhix.data.DMAggregated_value;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.drawerItems.LstAggregatedValueAdapter;
import com.seldevik.jhix.utils.ShowAlertDialog;

import java.util.ArrayList;

public class frag_chart_bar_3 extends Fragment {

    /**
     * Static, so one adapter is shared by all instances and replaced by each ShowChart that finds
     * data.
     */
    private static LstAggregatedValueAdapter adapter;
    private android.view.View mContentView;
    private TextView chart_title;
    /**
     * Static copy of the dashboard filter, rebuilt on every onCreateView before the load reads it.
     */
    public static DTParamDash param = new DTParamDash();

    /**
     * Starts null; if loadChart fails before assigning it, size() in ShowChart throws
     * NullPointerException, which is caught, and the no-data label is shown.
     */
    ArrayList<DMAggregated_value> result_list;

    private View mLoadingView;
    private boolean mContentLoaded;
    private int mShortAnimationDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.frag_chart_bar_1, container, false);

        // A field-by-field copy, so setting TYPE below leaves act_dash_main.param unchanged.
        param = new DTParamDash(act_dash_main.param.CD_EMPRESA, act_dash_main.param.NM_ANO_INI, act_dash_main.param.NM_MES_INI, act_dash_main.param.NM_ANO_FIM,
                act_dash_main.param.NM_MES_FIM, act_dash_main.param.DT_INICIAL, act_dash_main.param.DT_FINAL,
                act_dash_main.param.TYPE, act_dash_main.param.DC_DIMEN_1, act_dash_main.param.DC_DIMEN_2, act_dash_main.param.DC_DIMEN_3,
                act_dash_main.param.DC_DIMEN_4, act_dash_main.param.DC_DIMEN_5, act_dash_main.param.DC_DIMEN_6);

        // Only TYPE is overridden here; every DC_DIMEN value keeps the dashboard's value.
        param.TYPE="EATV_PRENCHIDOSVPENDENTES_DATA";

        chart_title = (TextView) mContentView.findViewById(R.id.fragment_bar_char1_titulo);
        chart_title.setText("Preenchidos por Seção");

        // Allow blocking work such as network access on the main thread
        if (android.os.Build.VERSION.SDK_INT > 8)
        {
            // The SDK check guards StrictMode, which exists from API level 9; the permissive
            // policy applies to the whole main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // mContentView is already inflated, which onPreExecute needs in order to find the spinner.
        new UpdateDataAsyncTask().execute();
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //region Utils
    private void setSupervisor(){
        act_dash_main.setCurrentPage(4);

    }

    //endregion

    //region Async
    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // An empty string from loadChart means success and becomes a status text; otherwise
            // the exception message passes through.
            String ret = loadChart();
            ret = (ret=="")?"Database Atualizada":ret;
            return ret;
        }

        @Override
        protected void onPostExecute(String results) {
            // The spinner is hidden whether ShowChart completes or throws.
            try{
                ShowChart();
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_3.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }
            catch (Exception ex){
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_3.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_3.this.mContentView.findViewById(R.id.loading_spinner);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Load
    public String loadChart() {

        try
        {
            // Unlike the online case in frag_chart_bar_2, TYPE is not changed here, and the
            // fetched list is assigned as returned.
            if (act_dash_main.isOnLine)
                result_list = DTParamDash.getListAggregatedValue3D(mContentView.getContext(), param);
            else
                result_list = DMAggregated_value.GetAggregated_ValueList(mContentView.getContext(), param);

            // On an exception result_list keeps its previous value, null on a first load, and the
            // message is returned instead.
            return "";
        }
        catch (Exception e){
            Log.i("loadChart", String.valueOf(e.getMessage()));
            return e.getMessage();
        }

    }

    public String ShowChart() {


        TextView txtSemDados = (TextView) mContentView.findViewById(R.id.txtSemDados);
        try
        {
            // An empty list shows the no-data label and returns before the adapter or click
            // listener is set.
            if(result_list.size()>0) {
                txtSemDados.setVisibility(android.view.View.GONE);
            }
            else {
                txtSemDados.setVisibility(android.view.View.VISIBLE);
                return "Sem Dados";
            }
        } catch (Exception ex){
            txtSemDados.setVisibility(android.view.View.VISIBLE);
            return "Sem Dados";
        }

        // The adapter and the click handler share result_list, so a list position is its index.
        adapter = new LstAggregatedValueAdapter(result_list, getContext());
        ListView listView = (ListView) mContentView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, android.view.View view, int position, long id) {

                // Reading result_list when the item is tapped means the dialog reflects whatever
                // list the field holds at that moment.
                DMAggregated_value element = result_list.get(position);
                // The value is shown with a percent sign, for example "A: \nValor: 40%".
                String mMsg = element.LABEL + ": \nValor: " + element.VALUE + "%";
                ShowAlertDialog.showAlertDialog(mContentView.getContext(), "Detalhes:",mMsg, true);

            }
        });

        return "";
    }
    //endregion


}

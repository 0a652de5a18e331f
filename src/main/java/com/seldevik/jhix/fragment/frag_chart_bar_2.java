/*
 * Loads one set of aggregated values and shows it as a list inside the shared bar-chart layout.
 * onCreateView copies the dashboard filter from act_dash_main.param into the static param, sets
 * TYPE and the first two dimensions, and starts UpdateDataAsyncTask. The task shows the spinner
 * and runs loadChart off the UI thread, which fills result_list from the remote source or the
 * local store depending on act_dash_main.isOnLine. It then calls ShowChart on the UI thread and
 * hides the spinner. ShowChart shows either the no-data label or the bound list, whose taps show a
 * Snackbar for the item.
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class frag_chart_bar_2 extends Fragment {

    /**
     * Static, so one adapter is shared by all instances of this class; each ShowChart that finds
     * data replaces it.
     */
    private static LstAggregatedValueAdapter adapter;
    private android.view.View mContentView;
    private TextView chart_title;
    /**
     * Static and rebuilt in every onCreateView; loadChart reads it and may change TYPE on it, so
     * the value other code sees depends on whether a load has run.
     */
    public static DTParamDash param = new DTParamDash();

    /**
     * Written by loadChart on the background thread and read by ShowChart and the click handler on
     * the UI thread; it starts empty, so a failed first load shows the no-data label.
     */
    ArrayList<DMAggregated_value> result_list = new ArrayList<DMAggregated_value>();

    private View mLoadingView;
    private boolean mContentLoaded;
    private int mShortAnimationDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.frag_chart_bar_1, container, false);

        // Copies the dashboard filter field by field, so the overrides below change only this
        // fragment's copy and not act_dash_main.param.
        param = new DTParamDash(act_dash_main.param.CD_EMPRESA, act_dash_main.param.NM_ANO_INI, act_dash_main.param.NM_MES_INI, act_dash_main.param.NM_ANO_FIM,
                act_dash_main.param.NM_MES_FIM, act_dash_main.param.DT_INICIAL, act_dash_main.param.DT_FINAL,
                act_dash_main.param.TYPE, act_dash_main.param.DC_DIMEN_1, act_dash_main.param.DC_DIMEN_2, act_dash_main.param.DC_DIMEN_3,
                act_dash_main.param.DC_DIMEN_4, act_dash_main.param.DC_DIMEN_5, act_dash_main.param.DC_DIMEN_6);

        // These overrides replace the copied TYPE and dimensions for this chart; in online mode
        // loadChart changes TYPE again before fetching.
        param.TYPE="EIPESSOA_DOMINIO_DATA";
        param.DC_DIMEN_1 = "0";
        param.DC_DIMEN_2 = "0";

        chart_title = (TextView) mContentView.findViewById(R.id.fragment_bar_char1_titulo);
        chart_title.setText("Prazo de Conclusão");

        // Allow blocking work such as network access on the main thread
        if (android.os.Build.VERSION.SDK_INT > 8)
        {
            // The SDK check guards StrictMode, which exists from API level 9; permitAll replaces
            // the policy for the whole main thread, not just this fragment.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // onPreExecute runs on this thread and looks up the spinner through mContentView, so the
        // inflate above must come before this call.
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
            // loadChart returns an empty string on success or the exception message on failure,
            // and success is turned into a status text.
            String ret = loadChart();
            ret = (ret=="")?"Database Atualizada":ret;
            return ret;
        }

        @Override
        protected void onPostExecute(String results) {
            // ShowChart runs whether or not loading succeeded; any exception it throws is caught,
            // and the spinner is hidden on both paths.
            try{
                ShowChart();
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_2.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }
            catch (Exception ex){
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_2.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_2.this.mContentView.findViewById(R.id.loading_spinner);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Load
    public String loadChart() {

        try
        {
            // isOnLine picks the data source: a remote fetch through DTParamDash, or a read of the
            // local store through DMAggregated_value.
            if (act_dash_main.isOnLine) {
                // Because param is static, this TYPE change persists on frag_chart_bar_2.param
                // after the load.
                param.TYPE="EIPESSOA_DOMINIO_DATA_TO_DEVICE";
                // The online path fills a fresh result_list with a field-by-field copy of each
                // remote record.
                ArrayList<DMAggregated_value> temp = DTParamDash.getListAggregatedValue(mContentView.getContext(), param);
                // The list is replaced before copying, so if the copy loop throws, result_list
                // holds only the records copied so far.
                result_list = new ArrayList<DMAggregated_value>();

                for(int i=0; i<temp.size();i++) {
                    DMAggregated_value record = temp.get(i);

                    result_list.add(new DMAggregated_value(record.CD_EMPRESA,record.ID,record.NM_ANO,record.NM_MES,
                            record.TYPE,record.LABEL,record.VALUE,record.COLOR,record.HIGHLIGHT));
                }
            } else {
                result_list = DMAggregated_value.GetAggregated_ValueList(mContentView.getContext(), param);
            }

            // An exception from either fetch leaves result_list as it was before and returns the
            // message, which may be null.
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
            // The no-data path returns before the ListView is touched; the catch also covers a
            // null result_list, where size() throws NullPointerException.
            if(result_list.size()>0) {
                txtSemDados.setVisibility(android.view.View.GONE);
            } else {
                txtSemDados.setVisibility(android.view.View.VISIBLE);
                return "Sem Dados";
            }
        } catch (Exception ex){
            txtSemDados.setVisibility(android.view.View.VISIBLE);
            return "Sem Dados";
        }

        // The adapter is built over the same list the click handler reads, so a tapped position
        // indexes result_list directly.
        adapter = new LstAggregatedValueAdapter(result_list, getContext());
        ListView listView = (ListView) mContentView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, android.view.View view, int position, long id) {
                DMAggregated_value element = (DMAggregated_value) result_list.get(position);

                // VALUE is printed with a percent sign appended, for example a LABEL of A and a
                // VALUE of 40 show as "Detalhes :  A. Valor: 40%.".
                Snackbar.make(view, "Detalhes :  " + element.LABEL + ". Valor: " + element.VALUE + "%.", Snackbar.LENGTH_LONG)
                        .setAction("No action", null)
                        .show();

            }
        });

        return "";
    }
    //endregion
}

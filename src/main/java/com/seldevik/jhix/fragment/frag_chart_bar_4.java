/*
 * Loads three-part aggregated records and shows them as a tappable list in the shared bar-chart
 * layout. onCreateView copies the dashboard filter into the static param, sets TYPE, and starts
 * UpdateDataAsyncTask. The task shows the spinner and calls loadChart in the background, which
 * reads remotely or from the local store depending on act_dash_main.isOnLine. It then calls
 * ShowChart on the UI thread and hides the spinner. A tapped item opens a dialog listing its three
 * counts and their sum from calcTotal.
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
import com.seldevik.jhix.data.DMAggregated_value_3D;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.drawerItems.LstAggregatedValue3DAdapter;
import com.seldevik.jhix.utils.ShowAlertDialog;

import java.util.ArrayList;

public class frag_chart_bar_4 extends Fragment {

    /**
     * Static, shared by all instances of this class and replaced by each ShowChart that finds
     * data.
     */
    private static LstAggregatedValue3DAdapter adapter;
    private android.view.View mContentView;
    private TextView chart_title;
    /**
     * Static filter rebuilt on every onCreateView from act_dash_main.param; loadChart passes it to
     * either source.
     */
    public static DTParamDash param = new DTParamDash();

    /**
     * Starts null; a failed first load makes size() throw in ShowChart, which is caught, and the
     * no-data label is shown.
     */
    ArrayList<DMAggregated_value_3D> result_list;

    private View mLoadingView;
    private boolean mContentLoaded;
    private int mShortAnimationDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.frag_chart_bar_1, container, false);

        // Field-by-field copy, so the TYPE set below does not reach act_dash_main.param.
        param = new DTParamDash(act_dash_main.param.CD_EMPRESA, act_dash_main.param.NM_ANO_INI, act_dash_main.param.NM_MES_INI, act_dash_main.param.NM_ANO_FIM,
                act_dash_main.param.NM_MES_FIM, act_dash_main.param.DT_INICIAL, act_dash_main.param.DT_FINAL,
                act_dash_main.param.TYPE, act_dash_main.param.DC_DIMEN_1, act_dash_main.param.DC_DIMEN_2, act_dash_main.param.DC_DIMEN_3,
                act_dash_main.param.DC_DIMEN_4, act_dash_main.param.DC_DIMEN_5, act_dash_main.param.DC_DIMEN_6);

        param.TYPE="EATV_AUDITADA_DATA";

        chart_title = (TextView) mContentView.findViewById(R.id.fragment_bar_char1_titulo);
        chart_title.setText("Status das Atividades");

        // Allow blocking work such as network access on the main thread
        if (android.os.Build.VERSION.SDK_INT > 8)
        {
            // The SDK check guards StrictMode, available from API level 9; permitAll lifts the
            // checks for the whole main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // Started after inflation because onPreExecute finds the spinner through mContentView.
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
            // An empty string from loadChart stands for success and is replaced by a status text;
            // a failure passes the exception message through.
            String ret = loadChart();
            ret = (ret=="")?"Database Atualizada":ret;
            return ret;
        }

        @Override
        protected void onPostExecute(String results) {
            // The spinner is hidden on both the success and exception paths of ShowChart.
            try{
                ShowChart();
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_4.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }
            catch (Exception ex){
                ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_4.this.mContentView.findViewById(R.id.loading_spinner);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar mProgressBar = (ProgressBar) frag_chart_bar_4.this.mContentView.findViewById(R.id.loading_spinner);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Load
    public String loadChart() {

        try
        {
            // Both sources yield DMAggregated_value_3D records, so ShowChart and the click handler
            // read the same ALTO, MEDIO and BAIXO fields whichever path ran.
            if (act_dash_main.isOnLine)
                result_list = DTParamDash.getListAggregatedValue3DFull(mContentView.getContext(), param);
            else
                result_list =  DMAggregated_value_3D.GetAggregated_Value3DList(mContentView.getContext(), param);

            return "";
        }
        catch (Exception e){
            // result_list keeps its previous value after an exception, and the returned message
            // may be null.
            Log.i("loadChart", String.valueOf(e.getMessage()));
            return e.getMessage();
        }

    }

    public String ShowChart() {

        TextView txtSemDados = (TextView) mContentView.findViewById(R.id.txtSemDados);
        try
        {
            // Returning on an empty list skips creating the adapter, so the ListView is left as it
            // was.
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


        // The 3D adapter is built over result_list, which the click handler indexes by position.
        adapter = new LstAggregatedValue3DAdapter(result_list, getContext());
        ListView listView = (ListView) mContentView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, android.view.View view, int position, long id) {

                DMAggregated_value_3D element = result_list.get(position);

                // calcTotal returns a Double and intValue truncates it, for example ALTO "2",
                // MEDIO "3.5" and BAIXO "1" sum to 6.5 and show as 6. A count that is not numeric
                // makes parseDouble throw inside this handler, and nothing here catches it.
                int total = calcTotal(element.ALTO, element.MEDIO, element.BAIXO).intValue();

                // Each count is printed as its original string, while only the total goes through
                // parsing.
                String mMsg = element.LABEL + ": " +
                        "\nCanceladas: " + element.ALTO +
                        "\nPendentes: " + element.MEDIO +
                        "\nConcluídas: " + element.BAIXO +
                        "\nTotal: "+total;

                ShowAlertDialog.showAlertDialog(mContentView.getContext(), "Detalhes:",mMsg, true);

            }
        });

        return "";
    }
    //endregion

    private Double calcTotal(String alto, String medio, String baixo){
        Double mAlto, mMedio, mBaixo, mTotal;

        mAlto = Double.parseDouble(alto);
        mMedio = Double.parseDouble(medio);
        mBaixo = Double.parseDouble(baixo);
        // The sum is computed on unboxed doubles and boxed again into mTotal.
        mTotal = mAlto + mMedio + mBaixo;

        return mTotal;
    }
}

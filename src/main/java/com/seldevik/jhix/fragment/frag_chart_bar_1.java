/*
 * Shows one dashboard ranking as a list of label and value rows. It uses a copy of
 * act_dash_main.param whose TYPE is set to "EATV_TOPNOTA_DATA". onCreateView stores that copy in
 * the static param and starts UpdateDataAsyncTask. Its background step calls loadChart, which
 * fills result_list from one of two sources chosen by act_dash_main.isOnLine. Its main-thread step
 * calls ShowChart to bind the list. Tapping a row shows that row's label and value in a Snackbar.
 */
package com.seldevik.jhix.fragment;

import android.os.AsyncTask;
import android.os.Build;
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
import com.seldevik.jhix.drawerItems.LstAggregatedValueAdapterNoPercent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class frag_chart_bar_1 extends Fragment {

    /**
     * This field is static, so all instances share it. Each onCreateView replaces it with a new
     * object, so setting TYPE on it leaves act_dash_main.param unchanged.
     */
    public static DTParamDash param = new DTParamDash();

    private static LstAggregatedValueAdapterNoPercent adapter;
    ArrayList<DMAggregated_value> result_list;

    private TextView chart_title;

    private View mContentView;
    private int mShortAnimationDuration;
    private boolean mContentLoaded;
    private View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.frag_chart_bar_1, container,
                false);

        param                       = new DTParamDash(
                act_dash_main.param.CD_EMPRESA,
                act_dash_main.param.NM_ANO_INI,
                act_dash_main.param.NM_MES_INI,
                act_dash_main.param.NM_ANO_FIM,
                act_dash_main.param.NM_MES_FIM,
                act_dash_main.param.DT_INICIAL,
                act_dash_main.param.DT_FINAL,
                act_dash_main.param.TYPE,
                act_dash_main.param.DC_DIMEN_1,
                act_dash_main.param.DC_DIMEN_2,
                act_dash_main.param.DC_DIMEN_3,
                act_dash_main.param.DC_DIMEN_4,
                act_dash_main.param.DC_DIMEN_5,
                act_dash_main.param.DC_DIMEN_6
        );

        param.TYPE = "EATV_TOPNOTA_DATA";
        chart_title = (TextView) mContentView.findViewById(R.id.fragment_bar_char1_titulo);
        chart_title.setText("Pontuação das Atividades");

        // StrictMode exists only from API 9. permitAll lifts thread policy checks for the main
        // thread from here on.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Do initial data loading:
        new UpdateDataAsyncTask().execute();

        return mContentView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    // Navigates to the supervisor page
    @SuppressWarnings("deprecation")
    private void setSupervisor() {
        act_dash_main.setCurrentPage(4);
    }

    // Asynchronous data-loading task:
    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(Void... params) {

            String lReturn = loadChart();
            // loadChart returns the literal "" on success, and equal string literals are the same
            // object, so this identity test holds in that case. onPostExecute does not read the
            // text returned.
            if (lReturn == "") {
                return "Database Atualizada"; }
            else  {
                return lReturn;
            }

        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // ShowChart's return value is ignored. The spinner is hidden whether rows are
                // bound, the no-data text is shown, or an exception is thrown.
                ShowChart();

                ((ProgressBar) mContentView.findViewById(R.id.loading_spinner)).setVisibility(View.GONE);
            } catch (Exception ex) {
                ((ProgressBar) mContentView.findViewById(R.id.loading_spinner)).setVisibility(View.GONE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((ProgressBar) mContentView.findViewById(R.id.loading_spinner)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carrega os dados do chart de acordo com os parametros passados
     */
    public String loadChart() {
        try {

            // Both branches get the same param; only the data source differs.
            if (act_dash_main.isOnLine) {
                result_list = DTParamDash.getListAggregatedValue(mContentView.getContext(), param);

            } else {
                result_list = DMAggregated_value.GetAggregated_ValueList(mContentView.getContext(), param);
            }
            return "";

        } catch (Exception ex) {
            // On failure result_list keeps its earlier value, which is null on the first load. The
            // message, which may itself be null, is returned.
            Log.i("loadChart", String.valueOf(ex.getMessage()));
            return ex.getMessage();
        }
    }

    public String ShowChart() {
        TextView txtSemDados = (TextView) mContentView.findViewById(R.id.txtSemDados);
        try {
            // A null result_list throws here, and the catch treats it like an empty one: the
            // no-data text is shown and "Sem Dados" is returned. For example, a failed first load
            // leaves the list null, so the text appears.
            if (result_list.size() <= 0) {
                txtSemDados.setVisibility(View.VISIBLE);
                return "Sem Dados";
            }
            else {
                txtSemDados.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            txtSemDados.setVisibility(View.VISIBLE);
            return "Sem Dados";
        }

        // This is reached only when there is at least one row. The static adapter is replaced on
        // every call.
        adapter = new LstAggregatedValueAdapterNoPercent(result_list, getContext());
        ListView list = (ListView) mContentView.findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // position indexes result_list directly, the same list the adapter was built from,
                // so the tapped row and the values shown line up.
                DMAggregated_value o = result_list.get(position);
                Snackbar.make(v, "Detalhes :  " + o.LABEL + ". Valor: " + o.VALUE + ".", Snackbar.LENGTH_LONG).setAction("No action", null).show();
            }
        });
        return "";
    }

}

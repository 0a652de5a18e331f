/*
 * Shows a pie chart of aggregated counts for the indicator chosen as the dashboard's second
 * dimension. It does this by writing that indicator's code into the first-dimension filter before
 * querying. onCreateView inflates the frag_chart_pie_1 layout and copies the filters in
 * InitializeParam. It then starts UpdateDataAsyncTask, which runs loadChart in the background and
 * ShowChart on the UI thread. mParamError carries a failed filter setup into loadChart, which then
 * skips the query. totalVALUE passes the sum from setData to the tap handler.
 */
package com.seldevik.jhix.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_dash_main;
import com.seldevik.jhix.charting.animation.Easing;
import com.seldevik.jhix.charting.charts.PieChart;
import com.seldevik.jhix.charting.components.Legend;
import com.seldevik.jhix.charting.data.Entry;
import com.seldevik.jhix.charting.data.PieData;
import com.seldevik.jhix.charting.data.PieDataSet;
import com.seldevik.jhix.charting.data.PieEntry;
import com.seldevik.jhix.charting.formatter.PercentFormatter;
import com.seldevik.jhix.charting.highlight.Highlight;
import com.seldevik.jhix.charting.listener.OnChartValueSelectedListener;
import com.seldevik.jhix.charting.utils.ColorTemplate;
import com.seldevik.jhix.data.DMAggregated_value;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.data.Indicador;
import com.seldevik.jhix.utils.Audio;

import java.util.ArrayList;
import java.util.Arrays;

public class frag_chart_pie_2 extends Fragment implements OnChartValueSelectedListener {

    private View mContentView;
    private View mLoadingView;

    /**
     * Static, so it is shared by all instances of this class and replaced by each InitializeParam
     * call.
     */
    public static DTParamDash param = new DTParamDash();
    private boolean mContentLoaded;
    private int mShortAnimationDuration;
    /**
     * Stays null when loading fails or is skipped; ShowChart's try block turns that into the
     * no-data path.
     */
    ArrayList<DMAggregated_value> result_list;
    private PieChart pg;
    private Indicador wIndicador1 = new Indicador();
    /**
     * Set by InitializeParam and read by loadChart, so it must be written before the task starts;
     * onCreateView keeps that order.
     */
    private boolean mParamError = false;
    /**
     * Above 10 slices, slice labels and percentage values are both hidden, and only the legend
     * identifies slices.
     */
    final int data_limite = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Context for the indicator lookups comes from this view, so inflation has to come
        // first.
        mContentView = inflater.inflate(R.layout.frag_chart_pie_1, container, false);

        InitializeParam();

        // A permit-all thread policy stops StrictMode from raising errors for disk or network work
        // on the main thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        new UpdateDataAsyncTask().execute();
        return mContentView;
    }

    private void InitializeParam() {
        // Cleared on each call, so a retry that succeeds allows loading again.
        mParamError = false;
        try {

            param = new DTParamDash(act_dash_main.param.CD_EMPRESA, act_dash_main.param.NM_ANO_INI, act_dash_main.param.NM_MES_INI,
                    act_dash_main.param.NM_ANO_FIM, act_dash_main.param.NM_MES_FIM, act_dash_main.param.DT_INICIAL, act_dash_main.param.DT_FINAL,
                    act_dash_main.param.TYPE, act_dash_main.param.DC_DIMEN_1, act_dash_main.param.DC_DIMEN_2,
                    act_dash_main.param.DC_DIMEN_3, act_dash_main.param.DC_DIMEN_4,
                    act_dash_main.param.DC_DIMEN_5, act_dash_main.param.DC_DIMEN_6);

            param.TYPE = "EIND_DOMINIO_DATA";
            // When no second indicator was chosen, the entry at index 1 of the full list is used.
            // That list must hold at least two entries, otherwise get(1) throws and mParamError is
            // set.
            if (param.DC_DIMEN_2.equals("0")) {
                wIndicador1 = (Indicador) Indicador.GetIndicadorTiposListaAll(mContentView.getContext(), param.CD_EMPRESA).get(1);
                // Either way, the chosen code goes into DC_DIMEN_1, not DC_DIMEN_2.
                param.DC_DIMEN_1 = wIndicador1.CD_INDICADOR;
            } else {
                wIndicador1 = Indicador.GetIndicador(mContentView.getContext(), param.CD_EMPRESA, param.DC_DIMEN_2);
                param.DC_DIMEN_1 = wIndicador1.CD_INDICADOR;
            }
        } catch (Exception ex) {
            Log.i("InitializeParam", String.valueOf(ex.getMessage()));
            mParamError = true;
        }
    }

    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar pb = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = loadChart();
            // An empty loadChart result becomes the sentinel string, which suppresses the toast in
            // onPostExecute.
            return ret == "" ? "Database Atualizada" : ret;
        }

        @Override
        protected void onPostExecute(String messageText) {
            if (!"Database Atualizada".equals(messageText)) {
                Toast.makeText(mContentView.getContext(), messageText, Toast.LENGTH_SHORT).show();
            }
            // If ShowChart throws outside its own guard, only the spinner is hidden here; the
            // no-data text is shown only by ShowChart itself.
            try {
                ShowChart();
                ProgressBar pb = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);
                pb.setVisibility(View.GONE);
            } catch (Exception ex) {
                ProgressBar pb = (ProgressBar) mContentView.findViewById(R.id.loading_spinner);
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns "" on success, or "ERRO NO ACESSO " when setup failed or the query threw. Online
     * state picks the server query over the local store.
     */
    public String loadChart() {
        String ret = "";
        if (mParamError) {
            // Forces the no-data path in ShowChart rather than drawing with results from an
            // earlier load.
            result_list = null;
            return "ERRO NO ACESSO ";
        }
        try {
            if (act_dash_main.isOnLine) {
                result_list = DTParamDash.getListAggregatedValue(mContentView.getContext(), param);
            } else {
                result_list = DMAggregated_value.GetAggregated_ValueList(mContentView.getContext(), param);
            }
        } catch (Exception ex) {
            Log.i("loadChart", String.valueOf(ex.getMessage()));
            ret = "ERRO NO ACESSO ";
        }
        return ret;
    }

    /**
     * Returns "Sem Dados" and shows the no-data text for a null or empty list, a zero total, or an
     * unparsable VALUE. Otherwise it styles the chart, fills it, and returns "".
     */
    public String ShowChart() {
        TextView txt1 = (TextView) mContentView.findViewById(R.id.txtSemDados);
        try {
            if (result_list.size() > 0) {
                txt1.setVisibility(View.GONE);
                int qtChart = 0;
                for (int iX = 0; iX < result_list.size(); iX++) {
                    qtChart += Integer.parseInt(result_list.get(iX).VALUE);
                }
                // For example, rows "0" and "0" sum to 0, and an all-zero pie has no area to draw.
                if (qtChart == 0)
                {
                    txt1.setVisibility(View.VISIBLE);
                    return "Sem Dados";
                } else
                    txt1.setVisibility(View.GONE);
            } else {
                txt1.setVisibility(View.VISIBLE);
                return "Sem Dados";
            }
        } catch (Exception ex) {
            txt1.setVisibility(View.VISIBLE);
            return "Sem Dados";
        }

        getResources();

        pg = (PieChart) mContentView.findViewById(R.id.fragment_container);
        // Slice values are drawn as shares of the sum, formatted by PercentFormatter: counts 1 and
        // 3 show as 25 and 75 percent.
        pg.setUsePercentValues(true);
        pg.getDescription().setEnabled(false);
        pg.setExtraOffsets(5, 10, 5, 50);

        pg.setDragDecelerationFrictionCoef(0.95f);

        pg.setEntryLabelTextSize(15f);
        pg.setEntryLabelColor(Color.BLACK);

        pg.setCenterText(wIndicador1.DC_INDICADOR);
        // Longer descriptions are cut to 100 characters plus "...", for example 130 characters
        // down to 103.
        if (wIndicador1.DC_INDICADOR.length() > 100) {
            pg.setCenterText(wIndicador1.DC_INDICADOR.substring(0, 100) + "...");
        }

        // Grow the chart height with the number of legend entries
        ViewGroup.LayoutParams params = pg.getLayoutParams();
        // Adds 20 pixels per row to the layout's height: 12 rows add 240.
        params.height += result_list.size() * 20;
        pg.setLayoutParams(params);
        pg.setVerticalScrollBarEnabled(true);

        Legend l = pg.getLegend();
        l.setDrawInside(false);
        l.setTextSize(15);
        l.setFormSize(15);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(0f);
        l.setYOffset(30f);
        l.setWordWrapEnabled(true);
        l.setDrawInside(false);
        l.getCalculatedLineSizes();
        // Overrides the offset of 30 set above, so the legend is drawn with an offset of 100.
        l.setYOffset(100f);

        pg.setNoDataText(getResources().getText(R.string.txtSemDados).toString());
        pg.setTransparentCircleColor(Color.WHITE);
        pg.setTransparentCircleAlpha(110);
        pg.setDrawHoleEnabled(true);
        pg.setHoleColor(Color.WHITE);
        pg.setHoleRadius(58f);
        pg.setTransparentCircleRadius(61f);
        pg.setDrawCenterText(true);
        pg.setRotationAngle(0);
        pg.setRotationEnabled(true);

        pg.setHighlightPerTapEnabled(true);
        pg.setOnChartValueSelectedListener(this);

        // With 11 or more rows, the names appear in the legend only.
        if (result_list.size() > data_limite)
            pg.setDrawEntryLabels(false);

        setData(result_list);

        pg.animateY(1600, Easing.EasingOption.EaseInOutQuad);


        return "";
    }

    private int totalVALUE = 0;

    /**
     * The toast shows the tapped slice's raw count and the total from setData, not the percentage
     * on screen.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) return;
        Audio.Click(getContext());
        Toast.makeText(getActivity(), "Qtde. Ocorrências do tipo: " + e.getY() + " . Total:" + totalVALUE, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {
    }


    /**
     * Parses each row's VALUE twice, once for the slice size and once for totalVALUE, which is
     * zeroed before the loop.
     */
    private void setData(ArrayList<DMAggregated_value> valor) {

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        // One color is generated per row, so every slice gets its own color.
        ArrayList colors = new ArrayList<>(Arrays.asList(ColorTemplate.createColorArray(valor.size(), 180, 360)));

        totalVALUE = 0;
        for (int i = 0; i < valor.size(); i++) {
            yVals1.add(new PieEntry(Integer.parseInt(valor.get(i).VALUE.toString()),
                    valor.get(i).LABEL.toString()
            ));
            totalVALUE += Integer.parseInt(valor.get(i).VALUE.toString());
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setHighlightEnabled(true);

        dataSet.setColors(colors);
        // This later call overrides the shift of 5, so selected slices stay in place.
        dataSet.setSelectionShift(0f);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());

        data.setValueTextSize(22f);
        data.setValueTextColor(Color.BLACK);

        // Matches the label limit in ShowChart, so both text layers hide together.
        if (valor.size() > data_limite)
            data.setDrawValues(false);

        pg.setData(data);
        // Drops any leftover highlight before the redraw.
        pg.highlightValues(null);
        pg.invalidate();
    }

    /**
     * Gives a listener with empty callbacks on API 12 and above, and null on older versions.
     */
    public AnimatorListener getAnimationListener() {
        AnimatorListener al = null;
        if (Build.VERSION.SDK_INT >= 12) {
            al = new AnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            };
        }
        return al;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }
}

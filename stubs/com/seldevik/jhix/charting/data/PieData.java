// Stand-in for the chart library's PieData: small replacement written from its callers in this project
// (fragment/frag_chart_pie_1, frag_chart_pie_2). Text size is in dp.
package com.seldevik.jhix.charting.data;

import android.graphics.Color;

import com.seldevik.jhix.charting.formatter.PercentFormatter;

public class PieData {

    public final PieDataSet dataSet;
    public PercentFormatter valueFormatter;
    public float valueTextSize = 13f;
    public int valueTextColor = Color.BLACK;
    public boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) { valueFormatter = formatter; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}

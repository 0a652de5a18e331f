// Stand-in for the chart library's OnChartValueSelectedListener: small replacement written from its
// callers in this project (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.listener;

import com.seldevik.jhix.charting.data.Entry;
import com.seldevik.jhix.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

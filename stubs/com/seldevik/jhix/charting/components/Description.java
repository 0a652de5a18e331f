// Stand-in for the chart library's Description: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2). The callers set no text and no description is drawn.
package com.seldevik.jhix.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}

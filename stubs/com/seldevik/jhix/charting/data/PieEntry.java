// Stand-in for the chart library's PieEntry: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

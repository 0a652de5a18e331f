// Stand-in for the chart library's Entry: small replacement written from its callers in this project
// (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.data;

public class Entry {

    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}

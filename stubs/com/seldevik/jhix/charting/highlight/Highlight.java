// Stand-in for the chart library's Highlight: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2). For a pie, x is the slice index.
package com.seldevik.jhix.charting.highlight;

public class Highlight {

    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}

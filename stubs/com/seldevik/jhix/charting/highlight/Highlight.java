// Stand-in for the chart library's Highlight: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2). For a pie, x is the slice index.
package com.seldevik.jhix.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

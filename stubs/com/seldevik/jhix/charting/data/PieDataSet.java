// Stand-in for the chart library's PieDataSet: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2). Spaces are in dp.
package com.seldevik.jhix.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public final List<PieEntry> entries;
    public float sliceSpace = 0f;
    public float selectionShift = 18f;
    public boolean highlightEnabled = true;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setSliceSpace(float space) { sliceSpace = space; }

    public void setSelectionShift(float shift) { selectionShift = shift; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    /** The colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}

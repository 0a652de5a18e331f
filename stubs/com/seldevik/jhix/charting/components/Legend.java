// Stand-in for the chart library's Legend: small replacement written from its callers in this project
// (fragment/frag_chart_pie_1, frag_chart_pie_2). The enums hold the values the callers use, which is
// the one layout PieChart draws (circles in a vertical list, centred below the pie); PieChart draws the
// legend from the other settings. Sizes and spaces are in dp.
package com.seldevik.jhix.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend {

    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { VERTICAL }
    public enum LegendForm { CIRCLE }

    public boolean drawInside = false;
    public float textSize = 10f;
    public float formSize = 8f;
    public float xEntrySpace = 6f;
    public float yEntrySpace = 0f;
    public float yOffset = 3f;
    public boolean wordWrapEnabled = false;
    /** Widths in pixels of the legend lines, filled by the chart when it lays the legend out. */
    public final List<Float> calculatedLineSizes = new ArrayList<>();

    public void setDrawInside(boolean drawInside) { this.drawInside = drawInside; }

    public void setTextSize(float size) { textSize = size; }

    public void setFormSize(float size) { formSize = size; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public void setYOffset(float offset) { yOffset = offset; }

    public void setWordWrapEnabled(boolean enabled) { wordWrapEnabled = enabled; }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) { }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { }

    public void setOrientation(LegendOrientation orientation) { }

    public void setForm(LegendForm form) { }

    public List<Float> getCalculatedLineSizes() { return calculatedLineSizes; }
}

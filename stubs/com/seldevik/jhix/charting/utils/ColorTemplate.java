// Stand-in for the chart library's ColorTemplate: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * count colours at full saturation, their hues spread evenly from hueFrom (inclusive) to hueTo
     * (exclusive), in degrees. createColorArray(4, 0, 360) gives hues 0, 90, 180 and 270.
     */
    public static Integer[] createColorArray(int count, int hueFrom, int hueTo) {
        Integer[] colors = new Integer[Math.max(0, count)];
        for (int i = 0; i < colors.length; i++) {
            float hue = hueFrom + (hueTo - hueFrom) * (float) i / colors.length;
            colors[i] = Color.HSVToColor(new float[]{hue % 360f, 1f, 0.95f});
        }
        return colors;
    }
}

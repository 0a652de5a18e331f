// Stand-in for the chart library's PercentFormatter: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    /** 25f gives "25.0 %" (the separators follow the default locale). */
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}

// Stand-in for the chart library's Description: small replacement written from its callers in this
// project (fragment/frag_chart_pie_1, frag_chart_pie_2). The callers set no text, so only the flag exists.
package com.seldevik.jhix.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

// Stand-in for the chart library's Easing: small replacement written from its callers in this project
// (fragment/frag_chart_pie_1, frag_chart_pie_2).
package com.seldevik.jhix.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}

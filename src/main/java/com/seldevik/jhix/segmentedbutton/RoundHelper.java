/*
 * Builds solid rounded-rectangle GradientDrawables and applies them either as a view's background
 * or as a LinearLayout's divider. Both entry points share one factory that fills with a single
 * colour and sets the corner radius, an intrinsic width of size and a height of zero.
 */
package com.seldevik.jhix.segmentedbutton;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

class RoundHelper {

    static void makeRound(View v, int color, int radius, int size) {
        BackgroundHelper.setBackground(v,
                getGradientDrawable(color, radius, size)
        );
    }

    static void makeDividerRound(LinearLayout v, int color, int radius, int size, Drawable currentDrawable) {
        GradientDrawable g = null;
        // An existing GradientDrawable is resized and re-rounded in place and keeps its own
        // colour, so the color argument goes unused. Any other drawable is set back unchanged and
        // without rounding.
        if (currentDrawable != null) {
            if (currentDrawable instanceof GradientDrawable) {
                g = (GradientDrawable) currentDrawable;
                g.setSize(size, 0);
                g.setCornerRadius(radius);
            } else {
                v.setDividerDrawable(currentDrawable);
                return;
            }
        } else {
            g = getGradientDrawable(color, radius, size);
        }
        v.setDividerDrawable(g);
    }

    private static GradientDrawable getGradientDrawable(int color, int radius, int size) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color, color});
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(radius);
        gradient.setSize(size, 0);
        return gradient;
    }

}

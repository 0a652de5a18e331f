// Stand-in for the segmented button library's BackgroundHelper: small replacement written from its
// caller in this project (segmentedbutton/RoundHelper).
package com.seldevik.jhix.segmentedbutton;

import android.graphics.drawable.Drawable;
import android.view.View;

class BackgroundHelper {

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}

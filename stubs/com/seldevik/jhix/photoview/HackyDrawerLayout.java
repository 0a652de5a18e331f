// Stand-in for the photo view library's HackyDrawerLayout: small replacement written from its caller
// in this project (fragment/frag_indicador_photo).
package com.seldevik.jhix.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/** A DrawerLayout that ignores the IllegalArgumentException a multi-touch gesture can raise. */
public class HackyDrawerLayout extends DrawerLayout {

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

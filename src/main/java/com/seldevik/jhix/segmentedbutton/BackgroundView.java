/*
 * Defines a View subclass whose only added behaviour is its measuring rule.
 */
package com.seldevik.jhix.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view that measures itself to its suggested minimum size.
 */
public class BackgroundView extends View {
    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative suggestion is clamped to 0.
        final int minimumWidth = Math.max(0, getSuggestedMinimumWidth());
        final int minimumHeight = Math.max(0, getSuggestedMinimumHeight());

        // An EXACTLY spec overrides the minimum, and AT_MOST caps it. With a minimum of 40,
        // EXACTLY 100 gives 100, while AT_MOST 30 gives 30 with the too-small state bit set.
        setMeasuredDimension(resolveSizeAndState(minimumWidth, widthMeasureSpec, 0),
                resolveSizeAndState(minimumHeight, heightMeasureSpec, 0));
    }
}

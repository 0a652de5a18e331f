/*
 * Progress bar that paints the current percentage in white text near the end of its filled part.
 * All three constructors load the text size and end margin from dimension resources and set up the
 * Paint. onDraw rebuilds the label from getProgress on every draw and paints it only when progress
 * exceeds 9.
 */
package com.seldevik.jhix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.seldevik.jhix.R;

public class TextProgressBar extends ProgressBar {
    public String text = "";
    private Paint textPaint;
    private float textsize = 25.0f;
    private int tabbartext_percent_margin_end = 0;
    public TextProgressBar(Context context) {
        super(context);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_percent_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_percent_margin_end);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_percent_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_percent_margin_end);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_percent_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_percent_margin_end);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int progress = this.getProgress();
        // x puts the label's centre at the filled fraction minus the margin, treating progress as
        // out of 100. For example, width 500, progress 40 and margin 20 give 200 - 20 = 180, minus
        // bounds.centerX. y is half the height minus bounds.centerY, and centerY is negative for
        // glyphs above the baseline, so the text is centred vertically.
        int x = Double.valueOf((this.getWidth() / 100.00)* progress - tabbartext_percent_margin_end).intValue() - bounds.centerX();
        int y = this.getHeight() / 2 - bounds.centerY();

        text = Integer.toString(progress) + "%";
        // Progress 0 through 9 paints no label at all.
        if (progress > 9) {
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Stores the text and calls drawableStateChanged; onDraw replaces it with the percentage at
     * the next draw.
     */
    public synchronized void setText(String text) {
        this.text = text;
        drawableStateChanged();
     }

    /**
     * The new colour takes effect at the next draw, because textPaint is read only in onDraw.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        drawableStateChanged();
    }
}

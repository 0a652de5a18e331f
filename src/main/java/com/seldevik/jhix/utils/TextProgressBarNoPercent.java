/*
 * Draws a single progress bar with a caller-supplied label that follows the end of the progress.
 * onDraw reads the current progress and places the label just left of that point, pulled back by a
 * margin read from a dimension resource. The label is skipped while progress is below 10.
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

public class TextProgressBarNoPercent extends ProgressBar {
    public String text = "";
    private float textsize = 25;
    private int tabbartext_margin_end = 0;
    private Paint textPaint;

    public TextProgressBarNoPercent(Context context) {
        super(context);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_margin_end);
        text = "0";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBarNoPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_margin_end);
        text = "0";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBarNoPercent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        tabbartext_margin_end = context.getResources().getDimensionPixelSize(R.dimen.tabbartext_margin_end);
        text = "0";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        // Bounds are measured on the current text, so a value set through setText is centred on
        // its own width.
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int value1 = this.getProgress();

        // Progress is scaled as a percentage of the width: width 400, progress 50 and a 20-pixel
        // margin put the text centre at 200 - 20 = 180.
        int x = Double.valueOf( (this.getWidth() / 100.0 * value1 - tabbartext_margin_end ) ).intValue() - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();

        // Nothing is drawn for progress 0 to 9.
        if (value1 > 9)
            canvas.drawText(text, x, y, textPaint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        this.drawableStateChanged();
    }

    /**
     * Changes the paint used by every later draw, replacing the white set in the constructors.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        this.drawableStateChanged();
    }
}

/*
 * Draws a three-segment progress bar with a white percentage label centred in each segment.
 * Callers set the segment sizes through the setValue methods. onDraw turns them into the bar's
 * primary progress (the first segment) and secondary progress (the first plus the second), then
 * measures and places each label. Values are treated as percentages of the view width, and a
 * segment whose value is not above zero gets no label.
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

public class TextProgressBar3 extends ProgressBar {
    public String text = "";
    /**
     * Segment sizes in percent; each segment starts where the ones before it end.
     */
    public int value1 = 0;
    public int value2 = 0;
    public int value3 = 0;
    private float textsize = 25;
    private Paint textPaint;

    public synchronized void setValue1(int value){
        value1 = value;
        this.drawableStateChanged();
    }
    public synchronized void setValue2(int value){
        value2 = value;
        this.drawableStateChanged();
    }
    public synchronized void setValue3(int value){
        value3 = value;
        this.drawableStateChanged();
    }

    public TextProgressBar3(Context context) {
        super(context);
        // Each constructor reads the label size from a dimension resource, replacing the default
        // of 25.
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    public TextProgressBar3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textsize = context.getResources().getDimensionPixelSize(R.dimen.TextSize2Java);
        text = "0%";
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textsize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int barWidth = getWidth();

        int v1 = value1;
        int v2 = value2;
        int v3 = value3;
        // Primary progress covers segment one and secondary covers segments one and two, so the
        // second segment shows as the band between them; the third segment is only labelled.
        setProgress(v1);
        setSecondaryProgress(v1 + v2);

        Rect bounds = new Rect();
        text = Integer.toString(v1) + "%";
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Centres the first label in segment one: width 400 and value1 30 give 400 / 100 * 30 / 2
        // = 60, minus the text's own centre offset.
        int x = Double.valueOf((getWidth() / 100.0 * this.value1) / 2).intValue() - bounds.centerX();
        // Text bounds are measured from the baseline, so centerY is negative and subtracting it
        // moves the baseline down until the text sits at mid-height.
        int y = getHeight() / 2 - bounds.centerY();
        text = Integer.toString(v1) + "%";
        if (v1 > 0)
            canvas.drawText(text, x, y, textPaint);

        text = Integer.toString(v2) + "%";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The second label centres on the end of segment one plus half of segment two: width 400,
        // value1 30 and value2 20 give 120 + 40 = 160.
        x = Double.valueOf((getWidth() / 100.0 * this.value1) + (getWidth() / 100.0 * this.value2) / 2  ).intValue() - bounds.centerX();
        text = Integer.toString(v2) + "%";
        if (v2 > 0)
            canvas.drawText(text, x, y, textPaint);

        text = Integer.toString(v3) + "%";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Same rule one segment further on: with value3 10 the centre is 120 + 80 + 20 = 220.
        x = Double.valueOf((getWidth() / 100.0 * this.value1) + (getWidth() / 100.0 * this.value2) + (getWidth() / 100.0 * this.value3) / 2).intValue() - bounds.centerX();
        text = Integer.toString(v3) + "%";
        if (v3 > 0)
            canvas.drawText(text, x, y, textPaint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        this.drawableStateChanged();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        this.drawableStateChanged();
    }
}

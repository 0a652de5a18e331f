// Stand-in for the chart library's PieChart: small replacement written from its callers in this project
// (fragment/frag_chart_pie_1, frag_chart_pie_2). It draws the slices, the hole, the centre text, the
// values, the entry labels and a vertical legend below the pie; a tap selects a slice and a drag
// rotates the pie. Offsets and text sizes are in dp.
package com.seldevik.jhix.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.seldevik.jhix.charting.animation.Easing;
import com.seldevik.jhix.charting.components.Description;
import com.seldevik.jhix.charting.components.Legend;
import com.seldevik.jhix.charting.data.PieData;
import com.seldevik.jhix.charting.data.PieEntry;
import com.seldevik.jhix.charting.highlight.Highlight;
import com.seldevik.jhix.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues, drawHole = true, drawCenterText = true, drawEntryLabels = true;
    private boolean rotationEnabled = true, highlightPerTap = true;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float entryLabelTextSize = 13f, holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE, holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private CharSequence centerText = "";
    /**
     * This default differs from the chart library's, whose own no-data message is an English
     * sentence; it shows only while the entries sum to zero or less, or data is null.
     */
    private String noDataText = "Sem dados";
    private int highlighted = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    // Geometry of the last draw, used to find the slice under a touch.
    private float centerX, centerY, radius, holePx, shiftPx;
    private float downX, downY, downAngle, downRotation;
    private boolean dragging;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) { this.data = data; highlighted = -1; invalidate(); }

    public Legend getLegend() { return legend; }

    /**
     * This stub never draws the description, whereas the chart library draws its text in a corner
     * of the chart while the description is enabled.
     */
    public Description getDescription() { return description; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; invalidate(); }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left; extraTop = top; extraRight = right; extraBottom = bottom; invalidate();
    }

    /** The pie follows the finger and does not fling, so the coefficient is not used. */
    public void setDragDecelerationFrictionCoef(float coef) { }

    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; invalidate(); }

    public void setEntryLabelColor(int color) { entryLabelColor = color; invalidate(); }

    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }

    public void setNoDataText(String text) { noDataText = text; invalidate(); }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; invalidate(); }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; invalidate(); }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }

    public void setHoleColor(int color) { holeColor = color; invalidate(); }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; invalidate(); }

    /** Percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; invalidate(); }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; invalidate(); }

    /** Degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) { rotationAngle = angle; invalidate(); }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }

    /** Drawn at once: there is no animation. */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    /** Highlights the slice at index h[0].getX(); null or empty clears it. The listener is not called. */
    public void highlightValues(Highlight[] h) {
        highlighted = h == null || h.length == 0 ? -1 : (int) h[0].getX();
        invalidate();
    }

    private float value(int i) { return Math.max(0f, data.dataSet.entries.get(i).getY()); }

    private float total() {
        float total = 0f;
        if (data != null) for (int i = 0; i < data.dataSet.entries.size(); i++) total += value(i);
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float total = total();
        paint.setStyle(Paint.Style.FILL);
        if (total <= 0f) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<PieEntry> entries = data.dataSet.entries;
        float left = getPaddingLeft() + extraLeft * dp, right = getWidth() - getPaddingRight() - extraRight * dp;
        float top = getPaddingTop() + extraTop * dp, bottom = getHeight() - getPaddingBottom() - extraBottom * dp;
        float legendHeight = drawLegend(null, left, right, 0f, dp);
        float legendTop = getHeight() - getPaddingBottom() - legend.yOffset * dp - legendHeight;
        if (!legend.drawInside) bottom -= legendHeight + legend.yOffset * dp;

        shiftPx = data.dataSet.selectionShift * dp;
        radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shiftPx);
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        holePx = drawHole ? radius * holeRadius / 100f : 0f;

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * value(i) / total;
            float dx = 0f, dy = 0f;
            if (i == highlighted) {
                double mid = Math.toRadians(angle + sweep / 2f);
                dx = (float) Math.cos(mid) * shiftPx;
                dy = (float) Math.sin(mid) * shiftPx;
            }
            oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
            paint.setColor(data.dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        int visible = 0;
        for (int i = 0; i < entries.size(); i++) if (value(i) > 0f) visible++;
        // One visible slice is a whole ring: no space to draw.
        if (data.dataSet.sliceSpace > 0f && visible > 1) {
            // Gaps are faked by painting radial lines in the hole colour, or white without a hole,
            // over the slices. The chart library instead shrinks each slice's path so the gap is
            // left empty and the background shows through.
            paint.setColor(drawHole ? holeColor : Color.WHITE);
            paint.setStrokeWidth(data.dataSet.sliceSpace * dp);
            angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                double a = Math.toRadians(angle);
                float r = radius + shiftPx;
                canvas.drawLine(centerX, centerY, centerX + (float) Math.cos(a) * r, centerY + (float) Math.sin(a) * r, paint);
                angle += 360f * value(i) / total;
            }
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, holePx, paint);
        }

        // Values and entry labels, in the middle of each slice's ring.
        paint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = drawHole ? (radius + holePx) / 2f : radius * 0.65f;
        float valueSize = data.valueTextSize * dp, labelSize = entryLabelTextSize * dp;
        DecimalFormat plain = new DecimalFormat("#,##0.#");
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * value(i) / total;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            String label = entries.get(i).getLabel();
            boolean drawLabel = drawEntryLabels && label != null && label.length() > 0;
            if (sweep <= 0f || !(data.drawValues || drawLabel)) continue;
            float x = centerX + (float) Math.cos(mid) * labelRadius;
            float y = centerY + (float) Math.sin(mid) * labelRadius;
            if (data.drawValues) {
                float v = usePercentValues ? value(i) / total * 100f : value(i);
                paint.setTextSize(valueSize);
                paint.setColor(data.valueTextColor);
                canvas.drawText(data.valueFormatter != null ? data.valueFormatter.getFormattedValue(v) : plain.format(v),
                        x, drawLabel ? y : y + valueSize / 3f, paint);
            }
            if (drawLabel) {
                paint.setTextSize(labelSize);
                paint.setColor(entryLabelColor);
                canvas.drawText(label, x, data.drawValues ? y + labelSize * 1.1f : y + labelSize / 3f, paint);
            }
        }

        if (drawCenterText && centerText.length() > 0) {
            paint.setTextSize(12f * dp);
            paint.setColor(Color.BLACK);
            List<String> lines = wrap(centerText.toString(), (drawHole ? holePx : radius) * 1.4f, true);
            float lineHeight = paint.getFontSpacing();
            float y = centerY - lines.size() * lineHeight / 2f - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, centerX, y, paint);
                y += lineHeight;
            }
        }
        drawLegend(canvas, left, right, legendTop, dp);
    }

    /**
     * Lays out the legend (one entry per line, a circle in the slice colour then the label, the block
     * centred) and returns its height; it draws only when canvas is not null.
     */
    private float drawLegend(Canvas canvas, float left, float right, float top, float dp) {
        List<PieEntry> entries = data.dataSet.entries;
        paint.setTextSize(legend.textSize * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float form = legend.formSize * dp, gap = legend.xEntrySpace * dp, ySpace = legend.yEntrySpace * dp;
        float lineHeight = paint.getFontSpacing();
        List<List<String>> labels = new ArrayList<>();
        float blockWidth = 0f;
        legend.calculatedLineSizes.clear();
        for (PieEntry e : entries) {
            List<String> lines = wrap(e.getLabel() == null ? "" : e.getLabel(), right - left - form - gap, legend.wordWrapEnabled);
            labels.add(lines);
            for (String line : lines) {
                float width = form + gap + paint.measureText(line);
                legend.calculatedLineSizes.add(width);
                blockWidth = Math.max(blockWidth, width);
            }
        }
        float x = left + (right - left - blockWidth) / 2f, y = top;
        for (int i = 0; i < entries.size(); i++) {
            List<String> lines = labels.get(i);
            float first = Math.max(form, lineHeight);
            if (canvas != null) {
                paint.setColor(data.dataSet.getColor(i));
                canvas.drawCircle(x + form / 2f, y + first / 2f, form / 2f, paint);
                paint.setColor(Color.BLACK);
                float baseline = y + (first - lineHeight) / 2f - paint.ascent();
                for (String line : lines) {
                    canvas.drawText(line, x + form + gap, baseline, paint);
                    baseline += lineHeight;
                }
            }
            y += Math.max(first, lines.size() * lineHeight) + ySpace;
        }
        return entries.isEmpty() ? 0f : y - top - ySpace;
    }

    /** Splits text into lines no wider than width, at spaces. */
    private List<String> wrap(String text, float width, boolean enabled) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (enabled && !line.isEmpty() && paint.measureText(candidate) > width) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        lines.add(line);
        return lines;
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** The slice under (x, y), or -1 outside the ring. */
    private int indexAt(float x, float y) {
        double distance = Math.hypot(x - centerX, y - centerY);
        float total = total();
        if (total <= 0f || distance > radius + shiftPx || distance < holePx) return -1;
        float a = ((angleOf(x, y) - rotationAngle) % 360f + 360f) % 360f, end = 0f;
        for (int i = 0; i < data.dataSet.entries.size(); i++) {
            end += 360f * value(i) / total;
            if (a < end) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downAngle = angleOf(x, y);
                downRotation = rotationAngle;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (rotationEnabled && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && rotationEnabled) {
                    rotationAngle = downRotation + angleOf(x, y) - downAngle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) performClick();
                break;
        }
        return true;
    }

    /** A tap selects the slice under it and tells the listener; a tap outside clears the selection. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (data == null || !highlightPerTap) return true;
        // Tapping the slice that is already highlighted keeps it highlighted and calls
        // onValueSelected again. The chart library instead clears the highlight on such a tap and
        // calls onNothingSelected.
        int index = data.dataSet.highlightEnabled ? indexAt(downX, downY) : -1;
        highlighted = index;
        invalidate();
        if (listener == null) return true;
        if (index < 0) listener.onNothingSelected();
        else listener.onValueSelected(data.dataSet.entries.get(index), new Highlight(index));
        return true;
    }
}

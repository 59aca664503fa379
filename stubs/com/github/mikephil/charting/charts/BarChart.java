/* Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project; not the real
 * library: a plain bar chart view and the data it is given. The chart view: keeps its data and axes and draws plain bars with the data sets'
 * colours, the x labels, the value of each bar and value labels on both sides. No touch gestures. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private BarData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private boolean pinchZoom = true;
    private boolean doubleTapToZoom = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    /** Share of the bar heights drawn so far, 0 to 1; animateY runs it up. */
    private float phaseY = 1f;
    private ValueAnimator animator;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(10f * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Drops the data, so the chart shows empty. */
    public void clear() {
        setData(null);
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
        invalidate();
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * This flag and the three zoom and scale flags below are only stored and never read, since
     * this stub handles no touch, unlike MPAndroidChart, whose chart zooms by pinch, double tap
     * and axis scaling when they are on.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** Grows the bars from the baseline to their values over durationMillis. */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phaseY = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pad = 8f * density;
        float textHeight = textPaint.getTextSize();

        if (data == null || data.getXCount() == 0) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // Room for the y labels on both sides, the x labels and the description.
        float sideRoom = textPaint.measureText("00000") + pad;
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = getPaddingLeft() + sideRoom;
        float right = getWidth() - getPaddingRight() - sideRoom;
        float top = getPaddingTop() + pad + (xAtTop ? textHeight + pad : 0f);
        float bottom = getHeight() - getPaddingBottom() - pad - (xAtTop ? 0f : textHeight + pad)
                - (description.length() > 0 ? textHeight : 0f);
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            barPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, barPaint);
        }

        float yTop = data.getYMax() * (1f + Math.max(axisLeft.getSpaceTop(), axisRight.getSpaceTop()) / 100f);
        if (yTop <= 0f) {
            yTop = 1f;
        }

        // Only the y labels are drawn here, with no horizontal grid lines, unlike MPAndroidChart,
        // which draws them by default.
        drawYLabels(canvas, axisLeft, yTop, left - pad / 2f, top, bottom, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, yTop, right + pad / 2f, top, bottom, Paint.Align.LEFT);

        int xCount = data.getXCount();
        float slot = (right - left) / xCount;
        List<BarDataSet> sets = data.getDataSets();
        int setCount = Math.max(1, sets.size());

        // Vertical grid lines between the x slots.
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= xCount; i++) {
                canvas.drawLine(left + i * slot, top, left + i * slot, bottom, linePaint);
            }
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float space = slot * Math.min(Math.max(set.getBarSpacePercent(), 0f), 90f) / 100f;
            float barWidth = (slot - space) / setCount;
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x = left + e.getXIndex() * slot + space / 2f + s * barWidth;
                // A negative value gives a bar of zero height in this stub, unlike MPAndroidChart,
                // which draws it downward from zero.
                float value = Math.max(e.getVal(), 0f);
                float barTop = bottom - (bottom - top) * (value / yTop) * phaseY;
                rect.set(x, barTop, x + barWidth, bottom);
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(rect, barPaint);

                // The value sits inside the top of the bar, or just above it when the bar is short.
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTypeface(data.getValueTypeface());
                // MPAndroidChart puts the value above the bar by default, while this stub puts it
                // inside the bar's top and moves it above only when the bar is shorter than a text
                // line plus half a pad.
                float textY = bottom - barTop >= textHeight + pad / 2f ? barTop + textHeight : barTop - pad / 4f;
                if (bottom - barTop < textHeight + pad / 2f) {
                    textPaint.setColor(Color.DKGRAY);
                }
                canvas.drawText(formatValue(e.getVal()), x + barWidth / 2f, textY, textPaint);
            }
        }

        // Baseline and x labels.
        canvas.drawLine(left, bottom, right, bottom, linePaint);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(xAxis.getTypeface());
        List<String> xVals = data.getXVals();
        float labelY = xAtTop ? top - pad / 2f : bottom + pad / 2f + textHeight;
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(String.valueOf(xVals.get(i)), left + i * slot + slot / 2f, labelY, textPaint);
        }

        // This stub draws no legend, unlike MPAndroidChart, which shows one with the data set
        // labels by default.
        if (description.length() > 0) {
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - getPaddingBottom() - pad / 2f, textPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float yTop, float x, float top, float bottom,
                             Paint.Align align) {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(axis.getTypeface());
        textPaint.setTextAlign(align);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // The labels split 0 to yTop evenly without rounding, so six labels with a yTop of 11
            // read 0, 2.2, 4.4, 6.6, 8.8 and 11, whereas MPAndroidChart picks rounded steps.
            float value = yTop * i / (count - 1);
            float y = bottom - (bottom - top) * i / (count - 1);
            canvas.drawText(formatValue(value), x, y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    private static String formatValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}

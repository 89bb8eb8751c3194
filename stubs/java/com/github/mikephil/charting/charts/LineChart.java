// Stand-in for MPAndroidChart's LineChart (no registry serves the library): keeps its LineData and
// draws axes, the y range and one line per data set in its colour; a touch highlights the nearest
// entry and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

public class LineChart extends View {
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("#.###");
    private final float density;

    private LineData data;
    private MarkerView marker;
    private Highlight[] highlights;

    // Plot area and value ranges of the last bounds computation, shared by drawing and touch.
    private float left, top, right, bottom;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(10 * density);
    }

    /**
     * Replaces the data and clears any highlight; call invalidate() to redraw.
     */
    public void setData(LineData data) {
        this.data = data;
        highlights = null;
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /**
     * Shows the marker at these entries; null clears the highlight.
     */
    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    /**
     * Finds the value ranges over all entries; false when there is nothing to draw.
     */
    private boolean computeBounds() {
        float labelWidth = labelPaint.measureText("-000.000");
        float pad = 8 * density;
        left = pad + labelWidth;
        top = pad;
        right = getWidth() - pad;
        bottom = getHeight() - pad;
        if (data == null) return false;
        boolean any = false;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (!any) {
                    xMin = xMax = e.getX();
                    yMin = yMax = e.getY();
                    any = true;
                } else {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        // A single x or y value gets a range of one around it, so it still has a place on the axis.
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        if (yMin == yMax) {
            yMin -= 0.5f;
            yMax += 0.5f;
        }
        return any;
    }

    private float pixelX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float pixelY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean hasEntries = computeBounds();
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        if (!hasEntries) return;

        float labelX = left - labelPaint.measureText(labelFormat.format(yMax)) - 2 * density;
        canvas.drawText(labelFormat.format(yMax), labelX, top + labelPaint.getTextSize(), labelPaint);
        labelX = left - labelPaint.measureText(labelFormat.format(yMin)) - 2 * density;
        canvas.drawText(labelFormat.format(yMin), labelX, bottom, labelPaint);

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) continue;
            boolean stepped = set.getMode() == LineDataSet.Mode.STEPPED;
            Path path = new Path();
            Entry first = set.getEntryForIndex(0);
            path.moveTo(pixelX(first.getX()), pixelY(first.getY()));
            float lastY = pixelY(first.getY());
            for (int j = 1; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (stepped) path.lineTo(pixelX(e.getX()), lastY);
                lastY = pixelY(e.getY());
                path.lineTo(pixelX(e.getX()), lastY);
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
        }

        if (marker == null || highlights == null) return;
        for (Highlight h : highlights) {
            if (h.getDataSetIndex() >= data.getDataSetCount()) continue;
            Entry e = data.getDataSetByIndex(h.getDataSetIndex()).getEntryForXValue(h.getX(), h.getY());
            if (e == null) continue;
            marker.refreshContent(e, h);
            marker.draw(canvas, pixelX(e.getX()), pixelY(e.getY()));
        }
    }

    /**
     * A press or drag highlights the entry nearest to the finger over all data sets.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) || !computeBounds()) {
            return super.onTouchEvent(event);
        }
        float xValue = xMin + (event.getX() - left) / (right - left) * (xMax - xMin);
        float yValue = yMin + (bottom - event.getY()) / (bottom - top) * (yMax - yMin);
        Highlight nearest = null;
        double nearestDistance = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            Entry e = data.getDataSetByIndex(i).getEntryForXValue(xValue, yValue);
            if (e == null) continue;
            double distance = Math.hypot(pixelX(e.getX()) - event.getX(), pixelY(e.getY()) - event.getY());
            if (nearest == null || distance < nearestDistance) {
                nearest = new Highlight(e.getX(), e.getY(), i);
                nearestDistance = distance;
            }
        }
        if (nearest != null) highlightValues(new Highlight[]{nearest});
        return true;
    }
}

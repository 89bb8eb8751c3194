/*
 * Popup shown when a LineChart point is highlighted, listing the entry's time and the value each
 * data set has at the same x, for up to six sets. refreshContent fills the rows, getOffset centres
 * the popup above the point, and draw keeps it inside the chart horizontally. X values are offsets
 * from a base, so SetMinTime must be given that base before markers appear; the sum is read as
 * epoch seconds.
 */
package com.zalnetia.iot.SFunc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.iot.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SMarker extends MarkerView {

    private final TextView TV_STrend_Time;
    private final TextView TV_STrend_ValueA;
    private final TextView TV_STrend_ValueB;
    private final TextView TV_STrend_ValueC;
    private final TextView TV_STrend_ValueD;
    private final TextView TV_STrend_ValueE;
    private final TextView TV_STrend_ValueF;

    /**
     * Formats in the device's default time zone; the single Date is reused on every refresh.
     */
    private final DateFormat NDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    private final Date mDate = new Date();

    private final LineChart mChart;
    private MPPointF mOffset;

    private long referenceTimestamp;

    public SMarker(Context context, LineChart chart) {
        super(context, R.layout.marker_strend);

        TV_STrend_Time = findViewById(R.id.TV_STrend_Time);
        TV_STrend_ValueA = findViewById(R.id.TV_STrend_ValueA);
        TV_STrend_ValueB = findViewById(R.id.TV_STrend_ValueB);
        TV_STrend_ValueC = findViewById(R.id.TV_STrend_ValueC);
        TV_STrend_ValueD = findViewById(R.id.TV_STrend_ValueD);
        TV_STrend_ValueE = findViewById(R.id.TV_STrend_ValueE);
        TV_STrend_ValueF = findViewById(R.id.TV_STrend_ValueF);

        mChart = chart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        try {
            // Rebuilds absolute seconds after dropping the fraction: base 1,000,000 with x 3600.7
            // gives 1,003,600.
            long xTx = (long) e.getX() + referenceTimestamp;
            TV_STrend_Time.setText(GetTimeDate(xTx));

            TextView tv;
            LineData data = mChart.getData();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                tv = GetTextView(i);
                if (tv != null) {
                    ILineDataSet dataSetByIndex = data.getDataSetByIndex(i);
                    tv.setTextColor(dataSetByIndex.getFillColor());

                    // A set with no point at exactly this x shows "?", because the equality check
                    // rejects the nearest neighbour at another x.
                    Entry entryForXValue = dataSetByIndex.getEntryForXValue(e.getX(), 0f);
                    String value = "?";
                    if (entryForXValue != null && entryForXValue.getX() == e.getX()) {
                        // Up to three decimals with trailing zeros dropped, so 2.50 shows as 2.5
                        // and 7.0 as 7.
                        value = new DecimalFormat("#.###").format(entryForXValue.getY());
                    }
                    tv.setText(value);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            // Hides the unused rows: a chart with 4 sets hides rows E and F. Sets past the sixth
            // get no row.
            for (int i = data.getDataSetCount(); i < 6; i++) {
                tv = GetTextView(i);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a failure, so the base class still measures and lays out the marker.
        super.refreshContent(e, highlight);
    }

    /**
     * Indices above 5 return null, and callers skip them.
     */
    private TextView GetTextView(int i) {
        switch (i) {
            case 0:
                return TV_STrend_ValueA;
            case 1:
                return TV_STrend_ValueB;
            case 2:
                return TV_STrend_ValueC;
            case 3:
                return TV_STrend_ValueD;
            case 4:
                return TV_STrend_ValueE;
            case 5:
                return TV_STrend_ValueF;
            default:
                return null;
        }
    }

    public void SetMinTime(long minTime) {
        referenceTimestamp = minTime;
    }

    private String GetTimeDate(long second) {
        String re;
        try {
            long msec = second * 1000;
            mDate.setTime(msec);
            re = NDF.format(mDate);
        } catch (Exception ex) {
            re = "xx";
        }
        return re;
    }

    @Override
    public MPPointF getOffset() {
        try {
            if (mOffset == null)
                mOffset = new MPPointF(-(getWidth() / 2F), (float) (-getHeight() * 1.1));
        } catch (Exception ex) {
        }

        return mOffset;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        //bug marker超出chart
        int width = mChart.getWidth();
        // Clamps the centre so the popup stays within the chart: with chart width 300 and popup
        // width 100, posX 20 becomes 50 and posX 290 becomes 250.
        float offset = getWidth() / 2;
        if (posX < offset) {
            posX = offset;

        } else if (posX + offset > width) {
            posX = width - offset;
        }

        super.draw(canvas, posX, posY);
    }
}

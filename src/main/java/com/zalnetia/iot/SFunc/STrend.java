package com.zalnetia.iot.SFunc;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalnetia.iot.model.HistoryChartItemModel;
import com.zalnetia.iot.model.TimeValueModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fills a LineChart with trend lines, x being seconds since the earliest time shown and y the
 * value, with SMarker as the tooltip. x is kept relative because a float cannot hold epoch
 * seconds to the second.
 */
public class STrend {
    private final LineChart mChart;
    private final SMarker mMarker;
    private final int mColor;

    /**
     * colorRes is the colour of the single line drawn by UpdateTrend(List, boolean).
     */
    public STrend(Context context, LineChart chart, @ColorRes int colorRes) {
        mChart = chart;
        mColor = ContextCompat.getColor(context, colorRes);
        mMarker = new SMarker(context, chart);
        chart.setMarker(mMarker);
    }

    /**
     * One line of the values, in any time order. Digital values are drawn as steps of 1 ("true"
     * or "1") and 0 (anything else); others are parsed as numbers.
     */
    public void UpdateTrend(List<TimeValueModel> list, boolean isDigital) {
        long minTime = minTime(list);
        LineDataSet set = createDataSet(list, minTime, isDigital, mColor);
        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(set);
        show(sets, minTime);
    }

    /**
     * One line per item, in the item's colour ("#RRGGBB").
     */
    public void UpdateTrend(List<HistoryChartItemModel> list) {
        List<TimeValueModel> all = new ArrayList<>();
        for (HistoryChartItemModel item : list) all.addAll(item.getValues());
        long minTime = minTime(all);
        List<ILineDataSet> sets = new ArrayList<>();
        for (HistoryChartItemModel item : list) {
            sets.add(createDataSet(item.getValues(), minTime, false, Color.parseColor(item.getColor())));
        }
        show(sets, minTime);
    }

    private void show(List<ILineDataSet> sets, long minTime) {
        mMarker.SetMinTime(minTime);
        mChart.setData(new LineData(sets));
        mChart.invalidate();
    }

    private static long minTime(List<TimeValueModel> list) {
        long min = list.isEmpty() ? 0 : list.get(0).getTime();
        for (TimeValueModel model : list) min = Math.min(min, model.getTime());
        return min;
    }

    private static LineDataSet createDataSet(List<TimeValueModel> list, long minTime, boolean isDigital, int color) {
        List<Entry> entries = new ArrayList<>();
        for (TimeValueModel model : list) {
            String value = model.getValue();
            float y = isDigital ? (value.equals("true") || value.equals("1") ? 1 : 0) : Float.parseFloat(value);
            entries.add(new Entry(model.getTime() - minTime, y));
        }
        entries.sort(Comparator.comparingDouble(Entry::getX));
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(color);
        // SMarker colours each value row with its set's fill colour.
        set.setFillColor(color);
        if (isDigital) set.setMode(LineDataSet.Mode.STEPPED);
        return set;
    }
}

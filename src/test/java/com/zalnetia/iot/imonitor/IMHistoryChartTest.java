package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.IMHistoryChartFragment;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IMHistoryChartTest extends IMonitorTestBase {

    private static LineChart chart(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.chartView);
    }

    private static float lastY(ILineDataSet set) {
        return set.getEntryForIndex(set.getEntryCount() - 1).getY();
    }

    @Test
    public void graphsDrawTheirItemsHistoryRefreshEvery30sAndTakeAChosenRange() throws Exception {
        MainActivity main = monitor();
        RecyclerView rv = monitorTab(main, IMHistoryChartFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor("the graphs", () -> rv.getAdapter().getItemCount() == 3);

        // Climate: Temperature and Humidity of the last day, every half hour, in the graph's colours
        assertTrue(texts(row(rv, 0)), texts(row(rv, 0)).startsWith("Climate\n°C / %"));
        LineChart climate = chart(rv, 0);
        assertEquals(2, climate.getData().getDataSetCount());
        int day = climate.getData().getDataSetByIndex(0).getEntryCount();
        assertTrue(String.valueOf(day), day == 48 || day == 49);
        assertEquals(Color.parseColor("#1E88E5"), climate.getData().getDataSetByIndex(1).getColor());
        assertEquals(23.5f, lastY(climate.getData().getDataSetByIndex(0)), 0.001f);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.selectTimeIv).getVisibility());
        // Status Text keeps no history: an empty line and no range to choose
        assertEquals(0, chart(rv, 2).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.selectTimeIv).getVisibility());

        ApiPost.setDataItemInfo("i3", "16Bit-INT", "777");
        advance(Duration.ofSeconds(30));
        waitFor("the refreshed graph", () -> lastY(chart(rv, 1).getData().getDataSetByIndex(0)) == 777f);

        row(rv, 0).findViewById(R.id.selectTimeIv).performClick();
        pickInterval(main, "Last 2 days");
        waitFor("two days of Climate", () -> chart(rv, 0).getData().getDataSetByIndex(0).getEntryCount() > 90);
        assertEquals(2, chart(rv, 0).getData().getDataSetCount());
    }
}

package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.zalnetia.iot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IARealtimeActivityTest extends IATestBase {

    @Test
    public void theValuesPushedDuringTheSessionAreListedAndCharted() throws Exception {
        startDevice();
        IADetailActivity detail = openDetail(loginAs("admin@example.com", "admin123")).get();
        waitFor("the device's values", () -> findText(decor(detail), "Running") != null);

        findText(decor(detail), "Counter").performClick();
        IARealtimeActivity realtime = launch(IARealtimeActivity.class, nextStarted(detail, IARealtimeActivity.class));
        device.setValue("Counter", 121);
        waitFor("121 pushed", () -> showsNumber(decor(realtime), 121));
        device.setValue("Counter", 122);
        waitFor("122 pushed", () -> number(realtime.findViewById(R.id.valueTv)) == 122);
        assertTrue("121 left the list", showsNumber(realtime.findViewById(R.id.recyclerView), 121));

        LineChart chart = realtime.findViewById(R.id.chartView);
        int points = chart.getData().getDataSetByIndex(0).getEntryCount();
        assertTrue("points: " + points, points >= 2);
        assertEquals(122f, chart.getData().getDataSetByIndex(0).getEntryForIndex(points - 1).getY(), 0);
    }
}

package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

// a phone tall enough to show the table below the trend chart
@Config(qualifiers = "w360dp-h760dp")
@RunWith(RobolectricTestRunner.class)
public class IMDetailActivityTest extends IMonitorTestBase {

    /** Opens the item at this row of the first group's data items (0 Counter ... 3 Status Text, 4 Temperature). */
    private IMDetailActivity openItem(MainActivity main, int position) {
        return launch(IMDetailActivity.class, itemIntent(main, position));
    }

    /** Taps the item at this row of the first group's data items and gives the detail screen it starts. */
    private Intent itemIntent(MainActivity main, int position) {
        IMGroupDetailActivity group = openGroup(main, 0);
        RecyclerView items = fragment(group.getSupportFragmentManager(), IMDataItemFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        waitFor("the items", () -> items.getAdapter().getItemCount() == 5);
        row(items, position).findViewById(R.id.nameTv).performClick();
        return nextStarted(group, IMDetailActivity.class);
    }

    /**
     * Lets the next real-time poll ask, and runs the step before its answer reaches the screen, as
     * with a slow answer: the main thread's queue is held meanwhile. Then lets the app's threads end.
     */
    private static void beforeTheNextPollIsAnswered(Runnable step) {
        settle();
        synchronized (Looper.getMainLooper().getQueue()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            step.run();
        }
        settle();
    }

    /** Rows of the value table, without the load-more footer. */
    private static int rows(LRecyclerView rv) {
        return rv.getAdapter().getItemCount() - 1;
    }

    private static int entries(LineChart chart) {
        return chart.getData() == null ? -1 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    private static String valueShown(IMDetailActivity item) {
        return ((TextView) item.findViewById(R.id.valueTv)).getText().toString();
    }

    @Test
    public void detailShowsInstantValuesThenTheHistoryOfAChosenRange() throws Exception {
        IMDetailActivity item = openItem(monitor(), 4);
        LRecyclerView rv = item.findViewById(R.id.recyclerView);
        LineChart chart = item.findViewById(R.id.chartView);
        waitFor("the instant value", () -> rows(rv) == 1);
        assertEquals("Temperature", ((TextView) item.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("23.5", valueShown(item));
        assertEquals(1, entries(chart));

        ApiPost.setDataItemInfo("i1", "32Bit-FLOAT", "24.1");
        advance(Duration.ofSeconds(3));
        waitFor("the next instant value", () -> valueShown(item).equals("24.1"));

        item.findViewById(R.id.selectTimeIv).performClick();
        pickInterval(item, "Last 1 day");
        assertTrue(alert(), alert().contains(app.getString(R.string.CS_GD_DI_Trend_Hint_SelectedRange)));
        clickInDialog(app.getString(R.string.ok));
        waitFor("a day of history", () -> rows(rv) > 40);
        // every half hour over the day and the value just written, newest first, all in the chart
        assertTrue(String.valueOf(rows(rv)), rows(rv) >= 49 && rows(rv) <= 50);
        assertEquals(rows(rv), entries(chart));
        assertTrue(texts(row(rv, 0)), texts(row(rv, 0)).endsWith("\n24.1"));
        // no poll any more in a chosen range
        ApiPost.setDataItemInfo("i1", "32Bit-FLOAT", "25.0");
        advance(Duration.ofSeconds(3));
        idle();
        assertEquals("24.1", valueShown(item));
    }

    @Test
    public void aRealTimeAnswerArrivingAfterARangeIsChosenStaysOutOfIt() {
        IMDetailActivity item = openItem(monitor(), 4);
        LRecyclerView rv = item.findViewById(R.id.recyclerView);
        LineChart chart = item.findViewById(R.id.chartView);
        waitFor("the instant value", () -> rows(rv) == 1);
        item.findViewById(R.id.selectTimeIv).performClick();
        TimeIntervalActivity interval = chooseInterval(item, "Last 1 day");
        beforeTheNextPollIsAnswered(() -> giveBack(item, interval));
        idle();
        // every half hour over the day, all in the chart, and no instant row among them
        assertTrue(String.valueOf(rows(rv)), rows(rv) >= 48 && rows(rv) <= 49);
        assertEquals(rows(rv), entries(chart));
    }

    @Test
    public void pollingEndsWithTheScreenThoughARequestIsRunning() throws Exception {
        ActivityController<IMDetailActivity> controller =
                Robolectric.buildActivity(IMDetailActivity.class, itemIntent(monitor(), 4)).setup();
        IMDetailActivity item = controller.get();
        LRecyclerView rv = item.findViewById(R.id.recyclerView);
        waitFor("the instant value", () -> rows(rv) == 1);
        beforeTheNextPollIsAnswered(() -> controller.pause().stop().destroy());
        ApiPost.setDataItemInfo("i1", "32Bit-FLOAT", "24.1");
        advance(Duration.ofSeconds(3));
        settle();
        idle();
        assertEquals("23.5", valueShown(item));
    }

    /** Scrolls to the footer, which asks for the next page. */
    private static void scrollToEnd(LRecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
    }

    @Test
    public void historyIsPagedAHundredAtATimeUntilNoMore() {
        IMDetailActivity item = openItem(monitor(), 0);
        LRecyclerView rv = item.findViewById(R.id.recyclerView);
        LineChart chart = item.findViewById(R.id.chartView);
        waitFor("the instant value", () -> rows(rv) == 1);

        item.findViewById(R.id.selectTimeIv).performClick();
        pickInterval(item, "Last 5 days");
        clickInDialog(app.getString(R.string.ok));
        waitFor("the first page", () -> rows(rv) >= 100);
        assertEquals(100, rows(rv));
        // three days every half hour, more than a page: the chart shows a sample of the whole range
        waitFor("the sampled trend", () -> entries(chart) == 100);

        scrollToEnd(rv);
        waitFor("the second page", () -> rows(rv) == 145);
        scrollToEnd(rv);
        View footer = row(rv, rv.getAdapter().getItemCount() - 1);
        assertEquals("No more data", texts(footer));
        assertEquals(145, rows(rv));

        // back to real time: the latest value alone
        item.findViewById(R.id.selectTimeIv).performClick();
        pickInterval(item, "Real time");
        waitFor("the instant value", () -> rows(rv) == 1);
        assertEquals(1, entries(chart));
    }

    @Test
    public void anItemWithoutHistoryOrChartHidesThem() {
        IMDetailActivity item = openItem(monitor(), 3);
        LRecyclerView rv = item.findViewById(R.id.recyclerView);
        waitFor("the instant value", () -> rows(rv) == 1);
        assertEquals("Running", valueShown(item));
        assertEquals(View.GONE, item.findViewById(R.id.chartView).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.selectTimeIv).getVisibility());
    }
}

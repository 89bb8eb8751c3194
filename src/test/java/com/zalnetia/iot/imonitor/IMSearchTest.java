package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.DeviceInfoActivity;
import com.zalnetia.iot.main.IMHistoryChartFragment;
import com.zalnetia.iot.main.IMonitorFragment;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.search.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IMSearchTest extends IMonitorTestBase {

    /** The result screen a search from this screen opened, and its list. */
    private static SearchResultActivity<?> results(Activity from, int page) {
        Intent intent = nextStarted(from, SearchResultActivity.class);
        assertEquals(page, intent.getIntExtra("searchPage", -1));
        return launch(SearchResultActivity.class, intent);
    }

    /** Pages 0, 1 and 3 show a bare list, pages 2 and 4 the group's page with its list. */
    private static RecyclerView list(SearchResultActivity<?> results) {
        ViewGroup container = results.findViewById(R.id.containerLayout);
        View page = container.getChildAt(0);
        return page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.recyclerView);
    }

    @Test
    public void searchesOnTheMonitorTabsOpenTheChosenGroupOrGraph() {
        MainActivity main = monitor();
        groupList(main);
        main.findViewById(R.id.searchIv).performClick();
        search("humid", 0);
        SearchResultActivity<?> byItem = results(main, SearchResultActivity.PAGE_IM_GROUP_LIST);
        RecyclerView groups = list(byItem);
        assertEquals(3, groups.getAdapter().getItemCount());
        assertTrue(texts(row(groups, 2)), texts(row(groups, 2)).startsWith("Plant E"));

        main.findViewById(R.id.searchIv).performClick();
        search("plant c", 1);
        SearchResultActivity<?> byName = results(main, SearchResultActivity.PAGE_IM_GROUP_LIST);
        row(list(byName), 0).performClick();
        GroupListModel opened = (GroupListModel) nextStarted(byName, IMGroupDetailActivity.class).getSerializableExtra("groupListModel");
        assertEquals("g5", opened.getId());

        main.findViewById(R.id.searchIv).performClick();
        search("nothing like this", 1);
        assertTrue(alert(), alert().contains(app.getString(R.string.CM_Error_NoData)));
        clickInDialog(app.getString(R.string.ok));

        ((ViewPager) fragment(main.getSupportFragmentManager(), IMonitorFragment.class).requireView()
                .findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView charts = monitorTab(main, IMHistoryChartFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor("the graphs", () -> charts.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.searchIv).performClick();
        search("clim", 0);
        SearchResultActivity<?> graphs = results(main, SearchResultActivity.PAGE_IM_HISTORY_CHART);
        RecyclerView rv = list(graphs);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.selectTimeIv).performClick();
        pickInterval(graphs, "Last 2 days");
        waitFor("two days of Climate", () -> ((LineChart) row(rv, 0).findViewById(R.id.chartView))
                .getData().getDataSetByIndex(0).getEntryCount() > 90);
    }

    @Test
    public void searchesInAGroupOpenTheChosenItemDeviceOrAlarm() {
        IMGroupDetailActivity group = openGroup(monitor(), 0);
        RecyclerView items = fragment(group.getSupportFragmentManager(), IMDataItemFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        waitFor("the items", () -> items.getAdapter().getItemCount() == 5);
        group.findViewById(R.id.searchIv).performClick();
        search("temp", 0);
        SearchResultActivity<?> found = results(group, SearchResultActivity.PAGE_IM_DATA_ITEM);
        RecyclerView rv = list(found);
        assertEquals("Temperature\n23.5", texts(row(rv, 0)));
        row(rv, 0).findViewById(R.id.nameTv).performClick();
        assertEquals("i1", ((DataItemModel) nextStarted(found, IMDetailActivity.class)
                .getSerializableExtra("dataItemModel")).getId());

        ViewPager pager = group.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView devices = fragment(group.getSupportFragmentManager(), IMDeviceStatusFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        waitFor("the devices", () -> devices.getAdapter().getItemCount() == 5);
        group.findViewById(R.id.searchIv).performClick();
        search("sensor", 1);
        SearchResultActivity<?> deviceResults = results(group, SearchResultActivity.PAGE_IM_DEVICE_STATUS);
        RecyclerView deviceRows = list(deviceResults);
        assertEquals("Humidity\nSensor 03\nOnline", texts(row(deviceRows, 0)));
        row(deviceRows, 0).findViewById(R.id.infoIv).performClick();
        assertEquals("d3", nextStarted(deviceResults, DeviceInfoActivity.class).getStringExtra("dataItemDeviceId"));

        pager.setCurrentItem(2);
        RecyclerView alarms = fragment(group.getSupportFragmentManager(), IMAlarmMessageFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        waitFor("the alarms", () -> alarms.getAdapter().getItemCount() == 3);
        group.findViewById(R.id.searchIv).performClick();
        search("count", 0);
        SearchResultActivity<?> alarmResults = results(group, SearchResultActivity.PAGE_IM_ALARM_MESSAGE);
        RecyclerView alarmRows = list(alarmResults);
        assertEquals(1, alarmRows.getAdapter().getItemCount());
        assertTrue(texts(row(alarmRows, 0)), texts(row(alarmRows, 0)).startsWith("Counter\nCounter above 100"));
    }

    @Test
    public void searchInAGroupStillReachesItsTabsAfterTheScreenIsRecreated() {
        MainActivity main = monitor();
        row(groupList(main), 0).performClick();
        ActivityController<IMGroupDetailActivity> groupScreen = Robolectric.buildActivity(IMGroupDetailActivity.class,
                nextStarted(main, IMGroupDetailActivity.class)).setup();
        groupScreen.recreate();
        idle();
        groupScreen.get().findViewById(R.id.searchIv).performClick();
        search("temp", 0);
        results(groupScreen.get(), SearchResultActivity.PAGE_IM_DATA_ITEM);
    }
}

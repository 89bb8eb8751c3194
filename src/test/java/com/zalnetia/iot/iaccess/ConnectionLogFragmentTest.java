package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.imonitor.TimeIntervalActivity;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.P2pLogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin's connection log: P2P use logs of the chosen devices and time range, and deleting them.
 * A tall phone screen, so that every row of the list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ConnectionLogFragmentTest extends AppTestBase {

    @Test
    public void showsLogsOfChosenDevicesAndRangeAndDeletesChosenLogs() throws Exception {
        MainActivity main = loginAs("admin@example.com", "admin123");
        main.findViewById(R.id.accessLayout).performClick();
        idle();
        main.findViewById(R.id.connectionLogTv).performClick();
        idle();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.containerLayout).getView();

        // the last day: one session, an hour ago
        waitFor("the last day's log", () -> shownLogs(page).size() == 1);
        assertEquals(List.of("Gateway 01 / Bob Operator"), shownLogs(page));

        // the last week: all three, newest first
        page.findViewById(R.id.selectTimeTv).performClick();
        Intent pick = nextStarted(main, TimeIntervalActivity.class);
        TimeIntervalActivity interval = launch(TimeIntervalActivity.class, pick);
        findText(interval.getWindow().getDecorView(), "Last 1 week").performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(interval).getResultIntent());
        waitFor("the week's logs", () -> shownLogs(page).size() == 3);
        assertEquals(List.of("Gateway 01 / Bob Operator", "Gateway 01 / Alice Admin", "Gateway 02 / Bob Operator"),
                shownLogs(page));
        assertEquals("Last 1 week", text(page, R.id.selectTimeTv));
        assertEquals(app.getString(R.string.all), text(page, R.id.selectDevicesTv));

        // untick Gateway 02 (in "Remote Sites") in the device chooser: its log goes
        page.findViewById(R.id.selectDevicesTv).performClick();
        idle();
        View chooser = latestDialog().getWindow().getDecorView();
        ((View) findText(chooser, "Remote Sites").getParent()).findViewById(R.id.expandIconView).performClick();
        idle();
        findText(chooser, "Gateway 02").performClick();
        chooser.findViewById(R.id.okBt).performClick();
        waitFor("the chosen device's logs", () -> shownLogs(page).size() == 2);
        assertEquals(List.of("Gateway 01 / Bob Operator", "Gateway 01 / Alice Admin"), shownLogs(page));
        assertEquals(String.format(app.getString(R.string.selected_device_format), 2), text(page, R.id.selectDevicesTv));

        // delete one row, then all shown: Gateway 02's log, not shown, stays on the cloud
        row(findText(page, "Alice Admin")).findViewById(R.id.deleteIv).performClick();
        clickInDialog(app.getString(R.string.ok));
        waitFor("the row gone", () -> shownLogs(page).size() == 1);
        assertEquals(List.of("l1", "l3"), cloudLogIds());
        page.findViewById(R.id.deleteBt).performClick();
        clickInDialog(app.getString(R.string.ok));
        waitFor("the empty list", () -> page.findViewById(R.id.noValueTv).getVisibility() == View.VISIBLE);
        assertEquals(List.of("l3"), cloudLogIds());
    }

    /** "device / user" of each log row shown. */
    private static List<String> shownLogs(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        if (!list.isShown()) return rows;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.deviceNameTv) + " / " + text(row, R.id.userNameTv));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Ids of all P2P use logs the cloud still holds for Gateway 01 and 02. */
    private static List<String> cloudLogIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (P2pLogModel log : ApiPost.getConnectionLog(List.of("d1", "d2"), 0, System.currentTimeMillis())) {
            ids.add(log.getId());
        }
        ids.sort(null);
        return ids;
    }
}

package com.zalnetia.iot.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends AppTestBase {

    @Test
    public void theBellOpensTheNotificationsNewestFirst() {
        MainActivity main = loginAs("user@example.com", "user123");
        main.findViewById(R.id.actionIv).performClick();
        NotificationActivity list = launch(NotificationActivity.class, nextStarted(main, NotificationActivity.class));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("the notifications", () -> rv.getAdapter().getItemCount() == 3);
        layOut(rv);
        assertEquals(View.GONE, list.findViewById(R.id.emptyTv).getVisibility());
        View first = rv.getChildAt(0);
        assertEquals("Gateway 01\nCounter above 100\nCounter : 120",
                ((TextView) first.findViewById(R.id.TV_NF_Content)).getText().toString());
        assertEquals("120", ((TextView) first.findViewById(R.id.TV_NF_Value)).getText().toString());
        String time = ((TextView) first.findViewById(R.id.TV_NF_Time)).getText().toString();
        long shownMillis = AppConstants.FORMAT_DATE_TIME.parse(time, new java.text.ParsePosition(0)).getTime();
        assertTrue(time, Math.abs(new Date().getTime() - 600_000 - shownMillis) < 120_000);
        assertTrue(screen(list), screen(list).contains("Humidity below 30"));

        // the access page's bell opens them too
        main.findViewById(R.id.bottomLayout).findViewById(R.id.accessLayout).performClick();
        idle();
        main.findViewById(R.id.actionIv).performClick();
        nextStarted(main, NotificationActivity.class);
    }

    @Test
    public void aUserWithoutNotificationsSeesTheEmptyText() {
        MainActivity main = loginAs("quiet@example.com", "quiet123");
        main.findViewById(R.id.actionIv).performClick();
        NotificationActivity list = launch(NotificationActivity.class, nextStarted(main, NotificationActivity.class));
        waitFor("the empty list", () -> list.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(screen(list), screen(list).contains(app.getString(R.string.NF_Hint_NoNotification)));
    }

    @After
    public void letTheAppsThreadsFinish() {
        settle();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}

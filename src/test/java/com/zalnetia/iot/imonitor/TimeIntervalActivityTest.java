package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeIntervalActivityTest extends IMonitorTestBase {

    /** A fresh picker offering these presets; clicks the row with this label and returns its result. */
    private Intent choose(int[] presets, String label) {
        TimeIntervalActivity interval = launch(TimeIntervalActivity.class, TimeIntervalActivity.getInstance(app, presets));
        RecyclerView rv = interval.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texts(row(rv, i)).equals(label)) {
                row(rv, i).findViewById(R.id.textView).performClick();
                assertTrue(interval.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(interval).getResultCode());
                return shadowOf(interval).getResultIntent();
            }
        }
        throw new AssertionError("no " + label);
    }

    private static long hoursOf(Intent result) {
        return Math.round((result.getLongExtra("endTime", 0) - result.getLongExtra("startTime", 0)) / 3600000.0);
    }

    @Test
    public void presetsGiveRangesEndingNow() {
        TimeIntervalActivity offered = launch(TimeIntervalActivity.class,
                TimeIntervalActivity.getInstance(app, TimeIntervalActivity.INTERVAL_TYPE_3));
        assertEquals("Last 1 day\nLast 1 week\nLast 2 weeks\nLast 1 month", texts(offered.findViewById(R.id.recyclerView)));

        Intent realTime = choose(TimeIntervalActivity.INTERVAL_TYPE_1, "Real time");
        assertFalse(realTime.hasExtra("startTime"));

        Intent sixHours = choose(TimeIntervalActivity.INTERVAL_TYPE_2, "Last 6 hours");
        assertEquals(TimeIntervalActivity.LAST_6_HOURS, sixHours.getIntExtra("intervalType", -9));
        assertTrue(System.currentTimeMillis() - sixHours.getLongExtra("endTime", 0) < 1000);
        assertEquals(6, hoursOf(sixHours));
        assertEquals(12, hoursOf(choose(TimeIntervalActivity.INTERVAL_TYPE_2, "Last 12 hours")));
        assertEquals(24, hoursOf(choose(TimeIntervalActivity.INTERVAL_TYPE_2, "Last 1 day")));
        assertEquals(5 * 24, hoursOf(choose(TimeIntervalActivity.INTERVAL_TYPE_1, "Last 5 days")));
        assertEquals(14 * 24, hoursOf(choose(TimeIntervalActivity.INTERVAL_TYPE_3, "Last 2 weeks")));

        Intent twoMonths = choose(TimeIntervalActivity.INTERVAL_TYPE_2, "Last 2 months");
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(twoMonths.getLongExtra("endTime", 0));
        expected.add(Calendar.MONTH, -2);
        assertEquals(expected.getTimeInMillis(), twoMonths.getLongExtra("startTime", 0), 1000);
    }

    /** Picks a date and then a time in the dialogs a tap on this field opens. */
    private static void pick(TimeSelectActivity select, int field, int year, int month, int day, int hour, int minute) {
        select.findViewById(field).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void confirmRefusedWith(TimeSelectActivity select, int message) {
        select.findViewById(R.id.confirmBt).performClick();
        idle();
        assertTrue(alert(), alert().contains(app.getString(message)));
        clickInDialog(app.getString(R.string.ok));
        assertFalse(select.isFinishing());
    }

    @Test
    public void customRangeNeedsBothTimesWithTheEndAfterTheStart() {
        TimeIntervalActivity interval = launch(TimeIntervalActivity.class,
                TimeIntervalActivity.getInstance(app, TimeIntervalActivity.INTERVAL_TYPE_2));
        interval.findViewById(R.id.actionIv).performClick();
        TimeSelectActivity select = launch(TimeSelectActivity.class,
                shadowOf(interval).peekNextStartedActivityForResult().intent);

        confirmRefusedWith(select, R.string.ST_Error_DTInfo);
        pick(select, R.id.startTimeTv, 2024, Calendar.MARCH, 10, 14, 30);
        confirmRefusedWith(select, R.string.ST_Error_DTInfo);
        pick(select, R.id.endTimeTv, 2024, Calendar.MARCH, 10, 9, 0);
        confirmRefusedWith(select, R.string.ST_Error_SE);

        pick(select, R.id.endTimeTv, 2024, Calendar.MARCH, 12, 8, 15);
        assertEquals("2024/03/12 08:15", ((android.widget.TextView) select.findViewById(R.id.endTimeTv)).getText().toString());
        select.findViewById(R.id.confirmBt).performClick();
        assertTrue(select.isFinishing());

        // the picker hands the custom range on unchanged
        Intent result = giveBack(interval, select);
        assertTrue(interval.isFinishing());
        assertEquals(result, shadowOf(interval).getResultIntent());
        assertEquals(TimeIntervalActivity.CUSTOM_TIME, result.getIntExtra("intervalType", 0));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(result.getLongExtra("startTime", 0));
        assertEquals(10, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        assertEquals(41 * 60 + 45, Math.round((result.getLongExtra("endTime", 0) - result.getLongExtra("startTime", 0)) / 60000.0));
    }
}

package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.DeviceInfoActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IMGroupDetailActivityTest extends IMonitorTestBase {

    private static RecyclerView tabList(IMGroupDetailActivity detail, int tab, int rows) {
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(tab);
        idle();
        Class<? extends androidx.fragment.app.Fragment> type = tab == 0 ? IMDataItemFragment.class
                : tab == 1 ? IMDeviceStatusFragment.class : IMAlarmMessageFragment.class;
        RecyclerView rv = fragment(detail.getSupportFragmentManager(), type).requireView().findViewById(R.id.recyclerView);
        waitFor(rows + " rows", () -> rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    private static String serverValue(String id) throws Exception {
        return ApiPost.getDataItemInfo(id).getValue();
    }

    @Test
    public void dataItemsPollEveryThreeSecondsAndEditsAreSentAndShown() throws Exception {
        MainActivity main = monitor();
        IMGroupDetailActivity detail = openGroup(main, 0);
        RecyclerView rv = tabList(detail, 0, 5);
        // by name; the float with its dot position, the switch as ON/OFF
        assertEquals("Counter\n120", texts(row(rv, 0)));
        assertEquals("Pump\nON", texts(row(rv, 2)));
        assertEquals("Temperature\n23.5", texts(row(rv, 4)));

        ApiPost.setDataItemInfo("i3", "16Bit-INT", "131");
        advance(Duration.ofSeconds(3));
        waitFor("the polled value", () -> texts(row(rv, 0)).equals("Counter\n131"));

        // a typed value out of range is refused and nothing is sent
        row(rv, 4).findViewById(R.id.editIv).performClick();
        idle();
        EditText editText = row(rv, 4).findViewById(R.id.editText);
        editText.setText("150");
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(alert(), alert().contains(app.getString(R.string.editLimit)));
        clickInDialog(app.getString(R.string.ok));
        assertEquals("23.5", serverValue("i1"));

        editText.setText("55.5");
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Temperature\n55.5", texts(row(rv, 4)));
        waitFor("the written value", () -> {
            try {
                return "55.5".equals(serverValue("i1"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        row(rv, 2).findViewById(R.id.switchView).performClick();
        idle();
        assertEquals("Pump\nOFF", texts(row(rv, 2)));
        waitFor("the switched value", () -> {
            try {
                return "false".equals(serverValue("i2"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void deviceStatusShowsEachItemsDeviceSortsAndOpensDeviceInfo() {
        MainActivity main = monitor();
        IMGroupDetailActivity detail = openGroup(main, 0);
        RecyclerView rv = tabList(detail, 1, 5);
        assertEquals("Counter\nGateway 01\nOnline", texts(row(rv, 0)));
        assertEquals("Humidity\nSensor 03\nOnline", texts(row(rv, 1)));

        fragment(detail.getSupportFragmentManager(), IMDeviceStatusFragment.class).requireView()
                .findViewById(R.id.sortTv).performClick();
        idle();
        assertEquals("Humidity\nSensor 03\nOnline", texts(row(rv, 4)));
        row(rv, 4).findViewById(R.id.infoIv).performClick();
        assertEquals("d3", nextStarted(detail, DeviceInfoActivity.class).getStringExtra("dataItemDeviceId"));
    }

    @Test
    public void alarmMessagesFollowTheChosenTimeRange() {
        MainActivity main = monitor();
        IMGroupDetailActivity detail = openGroup(main, 0);
        RecyclerView rv = tabList(detail, 2, 3);
        assertTrue(texts(row(rv, 0)), texts(row(rv, 0)).startsWith("Counter\nCounter above 100"));
        assertTrue(texts(row(rv, 2)), texts(row(rv, 2)).startsWith("Humidity\nHumidity below 30"));

        View alarms = fragment(detail.getSupportFragmentManager(), IMAlarmMessageFragment.class).requireView();
        alarms.findViewById(R.id.selectTimeIv).performClick();
        pickInterval(detail, "Last 12 hours");
        waitFor("one alarm", () -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(rv, 0)), texts(row(rv, 0)).startsWith("Counter\nCounter above 100"));
    }

    private String shown(TextView view, String type, String value, Integer dot) {
        IMGroupDetailActivity.setEditValue(view, type, value, dot);
        return view.getText().toString();
    }

    @Test
    public void valuesAreFormattedByTypeAndDotPosition() {
        TextView view = new TextView(app);
        assertEquals("3.14", shown(view, "32Bit-FLOAT", "3.14159", 2));
        assertEquals("23.50", shown(view, "32Bit-FLOAT", "23.5", 2));
        assertEquals("3", shown(view, "32Bit-FLOAT", "3.14159", null));
        assertEquals("123.45", shown(view, "16Bit-INT", "12345", 2));
        assertEquals("-0.5", shown(view, "32Bit-INT", "-5", 1));
        assertEquals("12345", shown(view, "16Bit-UINT", "12345", 0));
        assertEquals("40", shown(view, "Integer", "40", null));
        assertEquals("abc", shown(view, "16Bit-INT", "abc", 1));
        assertEquals("ON", shown(view, "Boolean", "true", null));
        assertEquals("ON", shown(view, "Bit", "1", null));
        assertEquals("OFF", shown(view, "Boolean", "TRUE", null));
        assertEquals("0x1F", shown(view, "16Bit-HEX", "1F", null));
        assertEquals("1F", shown(new EditText(app), "32Bit-HEX", "1F", null));
        assertEquals("Running", shown(view, "STRING", "Running", 2));

        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        shown(view, "32Bit-BCD", "12", null);
        assertEquals(number, view.getInputType());
        shown(view, "Integer", "12", null);
        assertEquals(InputType.TYPE_CLASS_TEXT, view.getInputType());
    }

    /** "sent" when the value passes, else the alert's reason; the alert is closed again. */
    private String edit(Activity screen, String type, String value, Integer dot, String min, String max) {
        if (IMGroupDetailActivity.sendEditValue(screen, type, value, dot, min, max)) return "sent";
        idle();
        String shown = alert();
        latestDialog().dismiss();
        return shown.contains(app.getString(R.string.wrongFormat)) ? "format"
                : shown.contains(app.getString(R.string.editLimit)) ? "limit" : shown;
    }

    @Test
    public void editsAreCheckedAgainstTypeAndMinMax() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // a float with one decimal between 0 and 100
        assertEquals("sent", edit(screen, "32Bit-FLOAT", "55.5", 1, "0", "100"));
        assertEquals("sent", edit(screen, "32Bit-FLOAT", "100", 1, "0", "100"));
        assertEquals("format", edit(screen, "32Bit-FLOAT", "1.25", 1, "0", "100"));
        assertEquals("limit", edit(screen, "32Bit-FLOAT", "100.1", 1, "0", "100"));
        assertEquals("limit", edit(screen, "32Bit-FLOAT", "-1", 1, "0", "100"));
        assertEquals("format", edit(screen, "32Bit-FLOAT", "abc", 1, "0", "100"));
        // integers: no decimal point without a dot position, the type's own range without min/max
        assertEquals("format", edit(screen, "16Bit-INT", "1.5", null, "0", "200"));
        assertEquals("limit", edit(screen, "16Bit-INT", "201", null, "0", "200"));
        assertEquals("sent", edit(screen, "16Bit-INT", "-32768", null, null, null));
        assertEquals("limit", edit(screen, "16Bit-INT", "32768", null, null, null));
        assertEquals("limit", edit(screen, "16Bit-UINT", "-1", null, null, null));
        assertEquals("limit", edit(screen, "16Bit-BCD", "10000", null, null, null));
        assertEquals("format", edit(screen, "32Bit-INT", "12a", null, null, null));
        // with a dot position, min and max count in the scaled integer
        assertEquals("sent", edit(screen, "16Bit-INT", "100.00", 2, "0", "10000"));
        assertEquals("limit", edit(screen, "16Bit-INT", "100.01", 2, "0", "10000"));
        // hex digits within the type and the limits (given in decimal)
        assertEquals("sent", edit(screen, "16Bit-HEX", "FFFF", null, null, null));
        assertEquals("limit", edit(screen, "16Bit-HEX", "10000", null, null, null));
        assertEquals("sent", edit(screen, "32Bit-HEX", "1F", null, "0", "31"));
        assertEquals("limit", edit(screen, "32Bit-HEX", "20", null, "0", "31"));
        assertEquals("format", edit(screen, "16Bit-HEX", "0x1F", null, null, null));
        // other types pass
        assertEquals("sent", edit(screen, "STRING", "Stopped", null, null, null));
    }
}

package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.search.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest extends DeviceTestBase {

    /** The toolbar's search, the keyword typed under the chosen kind (0 name, 1 HWID), then search. */
    private static void search(MainActivity main, int kind, String keyword) {
        main.findViewById(R.id.searchIv).performClick();
        idle();
        Dialog dialog = latestDialog();
        ((RadioGroup) dialog.findViewById(R.id.searchTypeRg)).check(kind);
        EditText keywordEt = dialog.findViewById(R.id.keywordEt);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static RecyclerView results(SearchResultActivity<?> page) {
        return (RecyclerView) ((ViewGroup) page.findViewById(R.id.containerLayout)).getChildAt(0);
    }

    @Test
    public void searchResultOpensTheChosenDevice() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        search(main, 0, "02");
        SearchResultActivity<?> page = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        RecyclerView found = results(page);
        assertEquals(1, found.getAdapter().getItemCount());

        rowMenu(found, "Gateway 02", R.string.edit);
        AddDeviceActivity form = openForm(page);
        assertEquals("Gateway 02", text(form, R.id.nameEt));
        assertEquals("HW-0002", text(form, R.id.hardwareIdEt));
    }

    @Test
    public void hwIdSearchIgnoresCaseAndNoMatchSaysSo() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        search(main, 1, "hw-0003");
        SearchResultActivity<?> page = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        RecyclerView found = results(page);
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, "Sensor 03");

        // "Gateway" is a name, not an HWID
        search(main, 1, "Gateway");
        assertTrue(alert().contains(app.getString(R.string.CM_Error_NoData)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

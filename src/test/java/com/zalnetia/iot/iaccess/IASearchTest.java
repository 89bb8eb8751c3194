package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.device.AddDeviceActivity;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.search.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IASearchTest extends IATestBase {

    /** Types the keyword into the search dialog that the page's search icon opens, and opens the results. */
    private static SearchResultActivity<?> search(Activity page, String keyword) {
        if (page instanceof MainActivity) {
            // MainActivity's search icon hands the search to getFragments().get(0), which is Glide's
            // image fragment once a photo has loaded (ClassCastException, reported); the tab's
            // fragment gets it here directly.
            for (Fragment f : ((MainActivity) page).getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseFragment) ((BaseFragment) f).clickSearch();
            }
        } else {
            page.findViewById(R.id.searchIv).performClick();
        }
        idle();
        EditText keywordEt = latestDialog().findViewById(R.id.keywordEt);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return launch(SearchResultActivity.class, nextStarted(page, SearchResultActivity.class));
    }

    @Test
    public void searchingTheAccessGroupsOpensTheChosenDevice() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        openAccessTab(main);
        SearchResultActivity<?> results = search(main, "gateway 01");
        assertNotNull(findText(decor(results), "Remote Sites"));
        assertNull(findText(decor(results), "Lab"));

        expand(results, "Remote Sites", "Gateway 01");
        findText(decor(results), "Gateway 01").performClick();
        waitFor("the data item screen", () -> org.robolectric.Shadows.shadowOf(results).peekNextStartedActivity() != null);
        Intent intent = nextStarted(results, IADetailActivity.class);
        assertEquals("ZLNT-000001-ABCDE", intent.getStringExtra("did"));
        assertEquals("d1", ((DeviceModel) intent.getSerializableExtra("deviceModel")).getId());
    }

    @Test
    public void searchingADevicesDataItemsKeepsThemLiveAndOpensTheChosenItem() throws Exception {
        startDevice();
        IADetailActivity detail = openDetail(loginAs("admin@example.com", "admin123")).get();
        waitFor("the device's values", () -> findText(decor(detail), "Running") != null);

        SearchResultActivity<?> results = search(detail, "temp");
        assertEquals("23.5", text(row(results, "Temperature", R.id.showValueTv)));
        assertNull(findText(decor(results), "Counter"));
        device.setValue("Temperature", 24.5);
        waitFor("the pushed value", () -> "24.5".equals(text(row(results, "Temperature", R.id.showValueTv))));

        findText(decor(results), "Temperature").performClick();
        Intent intent = nextStarted(results, IARealtimeActivity.class);
        assertEquals("Temperature", ((DataItemModel) intent.getSerializableExtra("dataItemModel")).getName());
    }

    @Test
    public void searchingTheDeviceListOpensTheChosenDevice() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        main.findViewById(R.id.devicesTv).performClick();
        idle();
        waitFor("the device list", () -> findText(decor(main), "Gateway 02") != null);
        SearchResultActivity<?> results = search(main, "02");
        assertNull(findText(decor(results), "Gateway 01"));

        row(results, "Gateway 02", R.id.moreIv).performClick();
        idle();
        latestDialog().findViewById(R.id.editTv).performClick();
        Intent intent = nextStarted(results, AddDeviceActivity.class);
        assertEquals("d2", ((DeviceModel) intent.getSerializableExtra("device")).getId());
    }
}

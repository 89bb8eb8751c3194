package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.LocationActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.IMGroupListAdapter;
import com.zalnetia.iot.main.IMGroupListFragment;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.GroupListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMGroupListTest extends IMonitorTestBase {

    private static String valueOf(GroupListModel group, String itemId) {
        for (DataItemModel item : group.getDataItemModels()) if (item.getId().equals(itemId)) return item.getValue();
        return null;
    }

    @Test
    public void groupsShowAlertStateRefreshOnPullAndOpenDetailAndLocation() throws Exception {
        MainActivity main = monitor();
        RecyclerView rv = groupList(main);
        IMGroupListAdapter adapter = (IMGroupListAdapter) rv.getAdapter();
        assertEquals(5, adapter.getItemCount());
        assertEquals("Plant A\nAlert", texts(row(rv, 0)));
        assertEquals("Plant B\nNormal", texts(row(rv, 1)));
        assertEquals("23.5", valueOf(adapter.getList().get(0), "i1"));

        // a value written meanwhile comes with the next pull
        ApiPost.setDataItemInfo("i1", "32Bit-FLOAT", "42.5");
        SwipeRefreshLayout swipe = monitorTab(main, IMGroupListFragment.class).requireView().findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        waitFor("the refreshed value", () -> "42.5".equals(valueOf(adapter.getList().get(0), "i1")));
        assertFalse(swipe.isRefreshing());

        row(rv, 0).performClick();
        GroupListModel opened = (GroupListModel) nextStarted(main, IMGroupDetailActivity.class).getSerializableExtra("groupListModel");
        assertEquals(List.of("i1", "i2", "i3", "i4", "i5"), opened.getDataItemIdList());

        row(rv, 0).findViewById(R.id.locationIv).performClick();
        Intent location = nextStarted(main, LocationActivity.class);
        assertEquals("g1", location.getStringExtra("groupId"));
    }

    @Test
    public void onlyAUsableLocationGetsAPinAndTheGroupPageSaysWhy() {
        MainActivity main = monitor();
        RecyclerView rv = groupList(main);
        assertTrue(row(rv, 2).findViewById(R.id.locationIv).hasOnClickListeners());
        int[] rows = {1, 3, 4};   // Plant B none, Plant D "disable", Plant E "WrongFormat"
        int[] says = {R.string.CS_GD_DataItem_Gps_Undefined, R.string.CS_GD_DataItem_Gps_Disable, R.string.CS_GD_DataItem_Gps_Format};
        for (int i = 0; i < rows.length; i++) {
            assertFalse(row(rv, rows[i]).findViewById(R.id.locationIv).hasOnClickListeners());
            IMGroupDetailActivity detail = openGroup(main, rows[i]);
            View page = fragment(detail.getSupportFragmentManager(), IMDataItemFragment.class).requireView();
            assertEquals(app.getString(says[i]), ((TextView) page.findViewById(R.id.locationTv)).getText().toString());
        }
    }
}

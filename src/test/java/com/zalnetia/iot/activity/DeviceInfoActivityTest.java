package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalnetia.iot.R;
import com.zalnetia.iot.imonitor.IMDeviceStatusFragment;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.imonitor.IMonitorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest extends IMonitorTestBase {

    private static String text(DeviceInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInfoShowsTheDevicesTypeAndItsDeviceInfo() {
        IMGroupDetailActivity group = openGroup(monitor(), 0);
        ((ViewPager) group.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView rv = fragment(group.getSupportFragmentManager(), IMDeviceStatusFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        waitFor("the devices", () -> rv.getAdapter().getItemCount() == 5);
        row(rv, 0).findViewById(R.id.infoIv).performClick();
        DeviceInfoActivity info = launch(DeviceInfoActivity.class, nextStarted(group, DeviceInfoActivity.class));

        waitFor("the device", () -> text(info, R.id.typeNameTv).equals("Gateway-A"));
        assertEquals("Linux 5.10", text(info, R.id.osVerTv));
        assertEquals("2.3.1", text(info, R.id.envVerTv));
        assertEquals("1.8.0", text(info, R.id.fwVerTv));
        assertEquals("CPU\nARM Cortex-A53 4x1.2GHz\nMemory\n1 GB\nStorage_Internal\n8 GB\nStorage_SD\n32 GB\nStorage_USB\nnone",
                texts(info.findViewById(R.id.statusLayout)).replaceFirst("^[^\n]*\n", ""));
    }

    @Test
    public void aDeviceWithoutDeviceInfoShowsOnlyItsType() {
        monitor();
        DeviceInfoActivity info = launch(DeviceInfoActivity.class, DeviceInfoActivity.getInstance(app, 0, "d3"));
        waitFor("the device", () -> text(info, R.id.typeNameTv).equals("Sensor-B"));
        idle();
        assertEquals(View.GONE, info.findViewById(R.id.statusLayout).getVisibility());
    }
}

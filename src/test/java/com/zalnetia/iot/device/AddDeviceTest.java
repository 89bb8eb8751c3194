package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends DeviceTestBase {

    @Test
    public void plusActionAddsDeviceThatTheListShows() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        RecyclerView list = openDevices(main);
        AddDeviceActivity form = openAddForm(main);
        assertTrue(screen(form), screen(form).contains(app.getString(R.string.new_device)));
        Spinner types = form.findViewById(R.id.productTypeSp);
        assertEquals(3, types.getCount());
        assertEquals("Sensor-B", types.getItemAtPosition(2));

        fill(form, "Pump 04", 2, "4444", "HW-0004");
        type(form, R.id.description1Et, "Roof");
        assertTrue(save(form).contains(app.getString(R.string.success)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(form.isFinishing());

        pollUntil("the new device", list, "Pump 04", true);
        assertEquals("4/5", count(main));
    }

    @Test
    public void emptyRequiredFieldsAreRefusedInOrderBeforeAnyRequest() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        AddDeviceActivity form = openAddForm(main);
        String refused = app.getString(R.string.CM_Hint_NoEmpty);
        int[] focused = {R.id.nameEt, 0, R.id.passwordEt, R.id.hardwareIdEt};
        String[][] forms = {{"", "0", "", ""}, {"Pump", "0", "", ""}, {"Pump", "1", "", ""}, {"Pump", "1", "1", ""}};
        for (int i = 0; i < forms.length; i++) {
            fill(form, forms[i][0], Integer.parseInt(forms[i][1]), forms[i][2], forms[i][3]);
            form.findViewById(R.id.actionIv).performClick();
            // the refusal is the newest dialog: no request's progress came after it
            assertTrue(alert().contains(refused));
            // the spinner takes focus only outside touch mode; the text fields always do
            if (i != 1) assertTrue("focus " + i, form.findViewById(focused[i]).isFocused());
            clickInDialog(app.getString(R.string.ok));
        }
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        AddDeviceActivity form = openAddForm(main);
        // errorcode 2, by property; blanks pass the form's emptiness check and reach the server
        String[][] cases = {
                {"Gateway 01", "HW-0009", "9", "duplicate_name"},
                {"Pump 09", "HW-0001", "9", "duplicate_hwid"},
                {" ", "HW-0009", "9", "invalid_name"},
                {"Pump 09", "HW-0009", " ", "invalid_service_password"},
                {"Pump 09", " ", "9", "undefined_hwid"},
        };
        for (String[] c : cases) {
            fill(form, c[0], 1, c[2], c[1]);
            String message = app.getString(app.getResources().getIdentifier(c[3], "string", app.getPackageName()));
            String shown = save(form);
            assertTrue(c[3] + ": " + shown, shown.contains(message));
            clickInDialog(app.getString(R.string.ok));
        }

        // errorcode 10: the project holds its limit of 5 once two more are added elsewhere
        ApiPost.addOrEditDevice(null, "Pump 05", "Sensor-B", "5", "HW-0005", "", "", "", List.of());
        ApiPost.addOrEditDevice(null, "Pump 06", "Sensor-B", "6", "HW-0006", "", "", "", List.of());
        fill(form, "Pump 09", 1, "9", "HW-0009");
        assertTrue(save(form).contains(app.getString(R.string.over_limitation)));
        clickInDialog(app.getString(R.string.ok));
        assertFalse(form.isFinishing());
    }

    @Test
    public void nonAdminIsRefusedWithThePermissionMessage() {
        MainActivity main = loginAs("user@example.com", "user123");
        closeAnnouncements();
        // the side menu offers no devices page to this account; the form is opened as the "+" does
        main.startActivity(AddDeviceActivity.getInstanceAdd(main));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity form = openForm(main);
        skipScanner(form);
        fill(form, "Pump 09", 1, "9", "HW-0009");
        assertTrue(save(form).contains(app.getString(R.string.invalid_permission)));
    }

    @Test
    public void editSavesChangesAndDuplicateAddsACopy() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        RecyclerView list = openDevices(main);

        rowMenu(list, "Gateway 01", R.string.edit);
        AddDeviceActivity edit = openForm(main);
        assertEquals("Gateway 01", text(edit, R.id.nameEt));
        assertEquals("1111", text(edit, R.id.passwordEt));
        assertEquals("HW-0001", text(edit, R.id.hardwareIdEt));
        assertEquals("Boiler room", text(edit, R.id.description1Et));
        assertEquals(app.getString(R.string.online), text(edit, R.id.statusTv));
        Spinner type = edit.findViewById(R.id.productTypeSp);
        assertEquals("Gateway-A", type.getSelectedItem());
        assertFalse(type.isEnabled());
        RecyclerView linked = edit.findViewById(R.id.linkedDevicesRv);
        assertEquals(1, linked.getAdapter().getItemCount());
        type(edit, R.id.nameEt, "Gateway 01A");
        assertTrue(save(edit).contains(app.getString(R.string.success)));
        clickInDialog(app.getString(R.string.ok));
        pollUntil("the edited name", list, "Gateway 01A", true);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        rowMenu(list, "Gateway 02", R.string.duplicate);
        AddDeviceActivity copy = openForm(main);
        skipScanner(copy);
        assertEquals("Gateway 02(Copy)", text(copy, R.id.nameEt));
        assertEquals("HW-0002", text(copy, R.id.hardwareIdEt));
        assertEquals("Gateway-A", ((Spinner) copy.findViewById(R.id.productTypeSp)).getSelectedItem());
        fill(copy, "Gateway 02(Copy)", 1, "2222", "HW-0012");
        assertTrue(save(copy).contains(app.getString(R.string.success)));
        clickInDialog(app.getString(R.string.ok));
        pollUntil("the copy", list, "Gateway 02(Copy)", true);
        assertEquals("4/5", count(main));
        row(list, "Gateway 02");
    }
}

package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalnetia.iot.R;
import com.zalnetia.iot.imonitor.IMonitorTestBase;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest extends IMonitorTestBase {

    /**
     * The spinner selects as the device does: its listener hears of a changed selection at the next
     * layout, once. Robolectric's default calls it at once on every setSelection, which loops forever
     * when the listener selects the same row again.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The map the location screen's map fragment shows. */
    private static GoogleMap map(LocationActivity location) throws ReflectiveOperationException {
        return (GoogleMap) field(SupportMapFragment.class, fragment(location.getSupportFragmentManager(), MapView.class), "map");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws ReflectiveOperationException {
        return (List<Marker>) field(GoogleMap.class, map, "markers");
    }

    private static void assertCameraAt(GoogleMap map, double lat, double lng) throws ReflectiveOperationException {
        LatLng target = (LatLng) field(GoogleMap.class, map, "cameraTarget");
        assertEquals(lat, target.latitude, 1e-4);
        assertEquals(lng, target.longitude, 1e-4);
    }

    /** The person taps this marker on the map. */
    private static void tap(GoogleMap map, Marker marker) throws ReflectiveOperationException {
        Method onTap = GoogleMap.class.getDeclaredMethod("onTap", Marker.class);
        onTap.setAccessible(true);
        onTap.invoke(map, marker);
        idle();
    }

    private static LocationActivity open(MainActivity main) {
        LocationActivity location = launch(LocationActivity.class, nextStarted(main, LocationActivity.class));
        Spinner spinner = location.findViewById(R.id.groupListSp);
        waitFor("the located groups", () -> spinner.getAdapter() != null);
        return location;
    }

    @Test
    public void locatedGroupsShowOnTheMapAndTheChosenOneIsListed() throws Exception {
        MainActivity main = monitor();
        main.findViewById(R.id.sideMenu).findViewById(R.id.locationTv).performClick();
        LocationActivity location = open(main);
        Spinner spinner = location.findViewById(R.id.groupListSp);
        RecyclerView rv = location.findViewById(R.id.recyclerView);

        // Plant B has no location, Plant D's is disabled and Plant E's in a wrong format
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Plant C", spinner.getAdapter().getItem(1));
        GoogleMap map = map(location);
        List<Marker> markers = markers(map);
        assertEquals(2, markers.size());
        assertEquals("Plant A", markers.get(0).getSnippet());
        assertEquals("1", markers.get(0).getTitle());
        assertCameraAt(map, 25.0330, 121.5654);
        assertEquals(5, rv.getAdapter().getItemCount());

        EditText searchEt = location.findViewById(R.id.searchEt);
        searchEt.setText("temp");
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("Temperature", texts(row(rv, 0).findViewById(R.id.nameTv)));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, location.findViewById(R.id.clearSearchIv).getVisibility());
        location.findViewById(R.id.clearSearchIv).performClick();
        idle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, location.findViewById(R.id.clearSearchIv).getVisibility());

        tap(map, markers.get(1));
        assertEquals(1, spinner.getSelectedItemPosition());
        assertCameraAt(map, 24.1477, 120.6736);
        assertEquals("Setpoint", texts(row(rv, 0).findViewById(R.id.nameTv)));

        spinner.setSelection(0);
        idle();
        assertCameraAt(map, 25.0330, 121.5654);
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    @Test
    public void theLocationScreenComesBackAfterItIsRecreated() {
        MainActivity main = monitor();
        main.findViewById(R.id.sideMenu).findViewById(R.id.locationTv).performClick();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, nextStarted(main, LocationActivity.class))
                .setup().recreate().get();
        Spinner spinner = location.findViewById(R.id.groupListSp);
        waitFor("the located groups", () -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(5, ((RecyclerView) location.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aGroupsPinOpensItsPlaceAndAccessShowsDeviceGroups() throws Exception {
        MainActivity main = monitor();
        row(groupList(main), 2).findViewById(R.id.locationIv).performClick();
        LocationActivity location = open(main);
        assertEquals(1, ((Spinner) location.findViewById(R.id.groupListSp)).getSelectedItemPosition());
        assertCameraAt(map(location), 24.1477, 120.6736);

        // on the access side the located device groups list their devices
        main.findViewById(R.id.accessLayout).performClick();
        idle();
        main.findViewById(R.id.sideMenu).findViewById(R.id.locationTv).performClick();
        LocationActivity devices = open(main);
        Spinner spinner = devices.findViewById(R.id.groupListSp);
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Remote Sites", spinner.getAdapter().getItem(0));
        RecyclerView rv = devices.findViewById(R.id.recyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(1, markers(map(devices)).size());
    }
}

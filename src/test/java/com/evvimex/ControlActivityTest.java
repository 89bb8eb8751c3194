package com.evvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrinia.vnc.view.DeviceScreenView;
import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.P2pLogModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceStandIn;

/** Remote control of Gateway 01 (d1) from the access tab's viewer icon, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest extends AppTestBase {

    private DeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    @Test
    public void viewerShowsTheDeviceScreenSendsTouchesAndReportsUseUntilLeft() throws Exception {
        device = new DeviceStandIn(Map.of()).start();
        ActivityController<ControlActivity> controller = openViewer();
        ControlActivity control = controller.get();
        DeviceScreenView screen = control.findViewById(R.id.screenImage);

        // the device's four quadrants, as the device stand-in computed them
        runUntil("the device screen", () -> shown(screen) != null);
        Bitmap shown = shown(screen);
        assertEquals(DeviceStandIn.WIDTH, shown.getWidth());
        assertEquals(DeviceStandIn.HEIGHT, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertEquals(Color.GREEN, shown.getPixel(63, 0));
        assertEquals(Color.BLUE, shown.getPixel(0, 47));
        assertEquals(Color.YELLOW, shown.getPixel(63, 47));
        runUntil("p2p/use reported", () -> openLog() != null);
        assertEquals(5, openLog().getType());

        // a tap paints where it lands on the device, and the changed screen comes back
        tap(control, screen, 16, 12);
        runUntil("the painted square", () -> shown.getPixel(16, 12) == Color.WHITE);
        assertEquals(Color.RED, shown.getPixel(10, 12));

        // the control icon switches to zoom: taps stay on the phone; switching back sends them again
        ImageView controlIv = control.findViewById(R.id.controlIv);
        controlIv.performClick();
        assertEquals(R.drawable.control_edit, shadowOf(controlIv.getDrawable()).getCreatedFromResId());
        tap(control, screen, 48, 12);
        controlIv.performClick();
        assertEquals(R.drawable.control_zoom, shadowOf(controlIv.getDrawable()).getCreatedFromResId());
        tap(control, screen, 48, 36);
        runUntil("the second square", () -> shown.getPixel(48, 36) == Color.WHITE);
        assertEquals(Color.GREEN, shown.getPixel(48, 12));

        // leaving closes the session and reports the end of use
        control.findViewById(R.id.backIv).performClick();
        assertTrue(control.isFinishing());
        controller.pause().stop().destroy();
        waitFor("the end of use", () -> openLog() == null);
        assertEquals(2, ApiPost.getP2pInfo(app, "d1").getP2pStatus());
    }

    @Test
    public void droppedSessionShowsItsMessageAndEndsUse() throws Exception {
        device = new DeviceStandIn(Map.of()).start();
        ActivityController<ControlActivity> controller = openViewer();
        ControlActivity control = controller.get();
        runUntil("the device screen", () -> shown(control.findViewById(R.id.screenImage)) != null);
        runUntil("p2p/use reported", () -> openLog() != null);

        device.dropSession();
        runUntil("the disconnect message", () -> latestDialog() != null);
        String shown = screen(control);
        assertTrue(shown, shown.contains(app.getString(R.string.deviceDisconnected).trim()));
        waitFor("the end of use", () -> openLog() == null);
        clickInDialog(app.getString(android.R.string.ok));
        assertTrue(control.isFinishing());
    }

    @Test
    public void connectFailureShowsTheP2pErrorAndCloses() {
        // no device stand-in listening: the P2P connect finds the device offline
        ControlActivity control = openViewer().get();
        runUntil("the connect error", () -> latestDialog() != null);
        String shown = screen(control);
        assertTrue(shown, shown.contains("ERROR_PPCS_DEVICE_NOT_ONLINE"));
        clickInDialog(app.getString(android.R.string.ok));
        assertTrue(control.isFinishing());
    }

    /** From the launcher: log in as the admin, open the access tab, expand "Remote Sites", tap Gateway 01's viewer icon. */
    private ActivityController<ControlActivity> openViewer() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        main.findViewById(R.id.accessLayout).performClick();
        View root = main.getWindow().getDecorView();
        waitFor("the access groups", () -> findText(root, "Remote Sites") != null);
        row(findText(root, "Remote Sites")).findViewById(R.id.expandLayout).performClick();
        waitFor("the group's devices", () -> findText(root, "Gateway 01") != null);
        row(findText(root, "Gateway 01")).findViewById(R.id.viewerIv).performClick();
        waitFor("the viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<ControlActivity> controller =
                Robolectric.buildActivity(ControlActivity.class, nextStarted(main, ControlActivity.class)).setup();
        idle();
        return controller;
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /**
     * The device bitmap the view shows, once the view has drawn it. The host does not draw windows,
     * so this draws the view as the display would.
     */
    private static Bitmap shown(DeviceScreenView screen) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return ReflectionHelpers.getField(screen, "bitmap");
    }

    /** Presses and releases a finger on the window where the view shows the device pixel (x, y). */
    private static void tap(ControlActivity control, DeviceScreenView screen, int x, int y) {
        float scale = Math.min(screen.getWidth() / (float) DeviceStandIn.WIDTH, screen.getHeight() / (float) DeviceStandIn.HEIGHT);
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        float wx = at[0] + (screen.getWidth() - DeviceStandIn.WIDTH * scale) / 2 + x * scale;
        float wy = at[1] + (screen.getHeight() - DeviceStandIn.HEIGHT * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wx, wy, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, wx, wy, 0));
        idle();
    }

    /** The open (in use) P2P use log of d1 on the cloud, or null. */
    private static P2pLogModel openLog() {
        try {
            long now = System.currentTimeMillis();
            List<P2pLogModel> logs = ApiPost.getConnectionLog(List.of("d1"), now - 3600_000, now + 3600_000);
            return logs.stream().filter(l -> l.getStatus() == 1).findFirst().orElse(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Like waitFor, but lets the app's timed posts run too: each round moves the main looper's clock on 50 ms. */
    private static void runUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}

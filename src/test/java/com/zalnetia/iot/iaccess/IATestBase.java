package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.p2p.SP2P;
import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.device.DeviceStandIn;

/** Steps shared by the iAccess tests: the access tab, rows of its lists, the device stand-in and the cloud as another user sees it. */
public abstract class IATestBase extends AppTestBase {

    protected DeviceStandIn device;

    @After
    public void endSession() {
        SP2P.getInstance().disconnect();
        if (device != null) device.stop();
    }

    /** Gateway 01 (d1) with its four data items. */
    protected void startDevice() throws IOException {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("Temperature", 23.5);
        values.put("Pump", true);
        values.put("Counter", 120);
        values.put("Status Text", "Running");
        device = new DeviceStandIn(values).start();
    }

    protected static void openAccessTab(MainActivity main) {
        main.findViewById(R.id.accessLayout).performClick();
        idle();
        waitFor("the access groups", () -> findText(decor(main), "Remote Sites") != null);
    }

    protected static void expand(Activity activity, String group, String firstDevice) {
        row(activity, group, R.id.expandLayout).performClick();
        waitFor("the devices of " + group, () -> findText(decor(activity), firstDevice) != null);
    }

    /** Opens Gateway 01's data items from the access tab, as a tap on its name does. */
    protected static ActivityController<IADetailActivity> openDetail(MainActivity main) {
        openAccessTab(main);
        expand(main, "Remote Sites", "Gateway 01");
        findText(decor(main), "Gateway 01").performClick();
        waitFor("the data item screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = nextStarted(main, IADetailActivity.class);
        ActivityController<IADetailActivity> controller = Robolectric.buildActivity(IADetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view with this id in the same row as the text shown. */
    protected static View row(Activity activity, String text, int id) {
        View view = findText(decor(activity), text);
        assertNotNull("no '" + text + "' shown", view);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    protected static boolean dialogShows(String text) {
        return latestDialog() != null && findText(latestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Whether a visible text shows this number (a pushed integer may show as "121.0"). */
    protected static boolean showsNumber(View view, double number) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && number(view) == number) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsNumber(group.getChildAt(i), number)) return true;
            }
        }
        return false;
    }

    protected static double number(View view) {
        try {
            return Double.parseDouble(text(view));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A call to the cloud as another client would make it. */
    protected JsonObject cloudCall(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected String tokenOf(String email, String password) throws IOException {
        return cloudCall("/api/auth/login", "{\"project\":\"demo\",\"email\":\"" + email + "\",\"password\":\""
                + password + "\"}").get("token").getAsString();
    }

    /** Reports a P2P use of the device as the app does (p2p/use), under the given token. */
    protected void useDevice(String token, String deviceId, int status) throws IOException {
        cloudCall("/api/p2p/use/" + deviceId, "{\"token\":\"" + token + "\",\"device_id\":\"" + deviceId
                + "\",\"status\":" + status + ",\"type\":5}");
    }

    protected JsonObject deviceInfo(String deviceId) throws IOException {
        return cloudCall("/api/device/info/" + deviceId, "{\"token\":\"" + tokenOf("admin@example.com", "admin123")
                + "\"}").getAsJsonObject("device");
    }
}

package com.zalnetia.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalnetia.iot.activity.LoginActivity;
import com.zalnetia.iot.activity.WelcomeActivity;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Screen;
import stubs.cloud.CloudServer;

/**
 * Shared steps of the app's tests: a fresh cloud stand-in on loopback for each test, and the
 * ways a person reaches and reads a screen.
 */
public abstract class AppTestBase {

    protected CloudServer cloud;
    protected App app;

    @Before
    public void startCloud() {
        cloud = CloudServer.start();
        App.MainUrl = cloud.url();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** Lets the app's worker threads finish against the stand-in before it stops, so none answers into the next test. */
    @After
    public void stopCloud() {
        settle();
        cloud.stop();
    }

    protected static void settle() {
        waitFor("the app's threads", () -> Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey() != Thread.currentThread())
                .noneMatch(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.zalnetia.iot."))));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stand-ins. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String screen(Activity activity) {
        return Screen.describe(activity);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The content of the alert showing on top, or null. */
    protected static String alert() {
        Dialog dialog = latestDialog();
        return dialog == null ? null : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Runs the main looper's clock on, so the app's timed polls fire. The app's threads finish
     * first, as they schedule the next poll when they end.
     */
    protected static void advance(Duration duration) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The announcement dialogs the main screen shows after log-in. */
    protected static List<Dialog> announcements() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.notShowCb) != null).toList();
    }

    /** Clicks the view showing this text in the newest showing dialog that has it. */
    protected static void clickInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            View view = dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no showing dialog has '" + text + "'");
    }

    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** From the launcher: agrees to the terms on a first run and lands on the login screen. */
    protected LoginActivity startToLogin(String dataItemId) {
        WelcomeActivity welcome = launch(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("DataItemID", dataItemId));
        if (latestDialog() != null) clickInDialog(app.getString(R.string.CM_Agree));
        return launch(LoginActivity.class, nextStarted(welcome, LoginActivity.class));
    }

    /** From the launcher to the main screen, logged in as the given account of project "demo". */
    protected MainActivity loginAs(String account, String password) {
        LoginActivity login = startToLogin(null);
        return submitLogin(login, "demo", account, password);
    }

    protected MainActivity submitLogin(LoginActivity login, String project, String account, String password) {
        return launch(MainActivity.class, logIn(login, project, account, password));
    }

    /** Logs in and checks that the main screen is started, without opening it. */
    protected static Intent logIn(LoginActivity login, String project, String account, String password) {
        enterLogin(login, project, account, password);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = nextStarted(login, MainActivity.class);
        assertTrue(login.isFinishing());
        return main;
    }

    /** Fills the log-in form and taps log in. */
    protected static void enterLogin(LoginActivity login, String project, String account, String password) {
        ((TextView) login.findViewById(R.id.projectEt)).setText(project);
        ((TextView) login.findViewById(R.id.accountEt)).setText(account);
        ((TextView) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginBt).performClick();
        idle();
    }
}

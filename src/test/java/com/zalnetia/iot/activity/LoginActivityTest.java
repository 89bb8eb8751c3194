package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.LoginInfoModel;
import com.zalnetia.iot.pref.BiometricSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void logsInWithProjectAccountAndPasswordToTheMainScreen() {
        // the main screen itself is left to MainActivityTest; its start-up requests would outlive this test
        logIn(startToLogin(null), "demo", "user@example.com", "user123");
        assertEquals("u2", MemberDataController.getMemberProfile().getUserId());
        assertFalse(MemberDataController.isUserAdmin());
        assertTrue(MemberDataController.getMemberProfile().isAccessEnabled());
    }

    @Test
    public void rememberMeFillsTheFormAndAutoLoginLogsInOnTheNextStart() {
        LoginActivity login = startToLogin(null);
        login.findViewById(R.id.rememberMeRb).performClick();
        logIn(login, "demo", "user@example.com", "user123");

        LoginActivity second = startToLogin(null);
        assertEquals("demo", text(second, R.id.projectEt));
        assertEquals("user@example.com", text(second, R.id.accountEt));
        assertEquals("", text(second, R.id.passwordEt));
        assertTrue(((RadioButton) second.findViewById(R.id.rememberMeRb)).isChecked());
        assertNull("no log-in under way", latestDialog());

        second.findViewById(R.id.autoLoginRb).performClick();
        logIn(second, "demo", "user@example.com", "user123");

        LoginActivity third = startToLogin("i1");
        assertTrue(((RadioButton) third.findViewById(R.id.autoLoginRb)).isChecked());
        waitFor("the automatic log-in", () -> shadowOf(third).peekNextStartedActivity() != null);
        assertEquals("i1", nextStarted(third, MainActivity.class).getStringExtra("DataItemID"));
    }

    @Test
    public void withoutAChoiceTheNextStartShowsAnEmptyForm() {
        logIn(startToLogin(null), "demo", "user@example.com", "user123");

        LoginActivity next = startToLogin(null);
        assertEquals("", text(next, R.id.projectEt));
        assertEquals("", text(next, R.id.accountEt));
        assertNull(latestDialog());
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSendsNoRequest() {
        LoginActivity login = startToLogin(null);
        enterLogin(login, "", "user@example.com", "user123");
        assertEquals(View.VISIBLE, login.findViewById(R.id.projectErrorTv).getVisibility());

        enterLogin(login, "demo", " ", "user123");
        assertEquals(View.INVISIBLE, login.findViewById(R.id.projectErrorTv).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.accountErrorTv).getVisibility());

        enterLogin(login, "demo", "user@example.com", "");
        assertEquals(View.INVISIBLE, login.findViewById(R.id.accountErrorTv).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordErrorTv).getVisibility());

        // a log-in always opens its progress dialog first
        assertNull(latestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eachServerErrorShowsItsMessage() {
        LoginActivity login = startToLogin(null);
        enterLogin(login, "nope", "user@example.com", "user123");
        waitForVisible(login, R.id.projectErrorTv);

        enterLogin(login, "demo", "nobody@example.com", "user123");
        waitForVisible(login, R.id.accountErrorTv);

        enterLogin(login, "demo", "user@example.com", "wrong");
        waitForVisible(login, R.id.passwordErrorTv);

        enterLogin(login, "demo", "blocked@example.com", "blocked123");
        String blocked = app.getString(R.string.account_is_blocked);
        waitFor("the blocked alert", () -> dialogShows(blocked));
        clickInDialog(app.getString(R.string.ok));
        assertNull(latestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anExpiringPlanWarnsWithItsDateAndAnExpiredOneNeedsAccess() {
        long expireTime = System.currentTimeMillis() / 1000 + 3 * 86400;
        cloud.setPlan(1, expireTime);
        LoginActivity login = startToLogin(null);
        enterLogin(login, "demo", "user@example.com", "user123");
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(expireTime * 1000));
        String warning = String.format(app.getString(R.string.LG_ER_Expire), date);
        waitFor("the expiry warning", () -> dialogShows(warning));
        clickInDialog(app.getString(R.string.ok));
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, MainActivity.class);
        assertFalse(MemberDataController.getMemberProfile().isMonitorExpire());

        // expired: a user with remote access goes on, without monitoring
        cloud.setPlan(2, expireTime - 7 * 86400);
        String denied = app.getString(R.string.LG_ER_Permission);
        LoginActivity again = startToLogin(null);
        enterLogin(again, "demo", "user@example.com", "user123");
        waitFor("the permission alert", () -> dialogShows(denied));
        clickInDialog(app.getString(R.string.ok));
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        nextStarted(again, MainActivity.class);
        assertTrue(MemberDataController.getMemberProfile().isMonitorExpire());

        // expired: a monitor-only user stays on the log-in screen
        LoginActivity monitor = startToLogin(null);
        enterLogin(monitor, "demo", "monitor@example.com", "monitor123");
        waitFor("the permission alert", () -> dialogShows(denied));
        clickInDialog(app.getString(R.string.ok));
        assertNull(latestDialog());
        assertNull(shadowOf(monitor).getNextStartedActivity());
        assertFalse(monitor.isFinishing());
    }

    @Test
    public void biometricLoginUsesTheAccountBoundInTheSettings() {
        biometricHardware(true);
        logIn(startToLogin(null), "demo", "user@example.com", "user123");
        AccountSettingActivity settings = launch(AccountSettingActivity.class,
                AccountSettingActivity.getInstance(app, AccountActivity.userInfo));
        ((CompoundButton) settings.findViewById(R.id.biometricSwitch)).setChecked(true);

        LoginActivity login = startToLogin(null);
        authenticateWithBiometrics(login);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, MainActivity.class);
        assertEquals("u2", MemberDataController.getMemberProfile().getUserId());
    }

    @Test
    public void biometricLoginAsksForAProjectWhenSeveralAreBoundAndWarnsWhenNone() {
        biometricHardware(false);
        LoginActivity noHardware = startToLogin(null);
        assertEquals(View.GONE, noHardware.findViewById(R.id.biometricLayout).getVisibility());

        biometricHardware(true);
        LoginActivity login = startToLogin(null);
        authenticateWithBiometrics(login);
        String none = app.getString(R.string.biometrics_has_not_bound_any_project);
        assertTrue(dialogShows(none));
        clickInDialog(app.getString(R.string.ok));

        bind("demo", "user@example.com", "user123");
        bind("demo", "admin@example.com", "admin123");
        LoginActivity choose = startToLogin(null);
        authenticateWithBiometrics(choose);
        assertTrue(dialogShows(app.getString(R.string.select_project_to_login)));
        ListView list = ((AlertDialog) latestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("demo admin@example.com", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("the main screen", () -> shadowOf(choose).peekNextStartedActivity() != null);
        nextStarted(choose, MainActivity.class);
        assertTrue(MemberDataController.isUserAdmin());
    }

    // ---- steps ----

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static void waitForVisible(LoginActivity login, int id) {
        waitFor(login.getResources().getResourceEntryName(id),
                () -> login.findViewById(id).getVisibility() == View.VISIBLE && latestDialog() == null);
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = latestDialog();
        return dialog != null && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    private void bind(String project, String account, String password) {
        LoginInfoModel info = new LoginInfoModel();
        info.setProject(project);
        info.setAccount(account);
        info.setPassword(password);
        BiometricSharedPref.putBiometric(app, info, true);
    }

    /** Whether the device reports an enrolled biometric sensor (Robolectric's default) or no hardware. */
    private void biometricHardware(boolean present) {
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(present);
    }

    /** Taps the biometric entry and lets the device's prompt accept the finger. */
    private static void authenticateWithBiometrics(LoginActivity login) {
        View entry = login.findViewById(R.id.biometricLayout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
    }
}

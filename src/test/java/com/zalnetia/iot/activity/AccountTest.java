package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.UserInfoModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the photos' real pixels
public class AccountTest extends AppTestBase {
    private static final int RED = 0xFFE53935;

    @Test
    public void phoneAccountShowsTheUserAndItsSettingsSaveNameNicknameAndPhone() throws Exception {
        MainActivity main = loginAs("user@example.com", "user123");
        main.findViewById(R.id.sideMenu).findViewById(R.id.userInfoLayout).performClick();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                nextStarted(main, AccountActivity.class)).setup();
        AccountActivity account = controller.get();
        waitFor("the user", () -> text(account, R.id.userNameTv).equals("Bob Operator"));
        assertEquals("user", text(account, R.id.userTypeTv));
        int photo = served("/images/user/u2.png");
        waitFor("the photo", () -> shows(account.findViewById(R.id.userPhotoIv), photo));

        account.findViewById(R.id.aboutTv).performClick();
        AboutActivity about = launch(AboutActivity.class, nextStarted(account, AboutActivity.class));
        assertTrue(screen(about), screen(about).contains("version 4.0.0"));

        AccountSettingActivity setting = openSetting(account);
        assertEquals("Bob", text(setting, R.id.nicknameEt));
        assertEquals("0912000002", text(setting, R.id.phoneNumberEt));
        assertEquals("user@example.com", text(setting, R.id.emailTv));
        ((EditText) setting.findViewById(R.id.nameEt)).setText("Robert Operator");
        ((EditText) setting.findViewById(R.id.nicknameEt)).setText("Rob");
        ((EditText) setting.findViewById(R.id.phoneNumberEt)).setText("+886912345678");
        ((EditText) setting.findViewById(R.id.phoneNumberEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the save", () -> serverUser().getName().equals("Robert Operator"));
        assertEquals("Rob", serverUser().getNickname());
        assertEquals("+886912345678", serverUser().getPhone());

        // back on the account screen the name is read again
        setting.finish();
        controller.pause().stop().restart().start().resume();
        waitFor("the new name", () -> text(account, R.id.userNameTv).equals("Robert Operator"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndShown() throws Exception {
        AccountSettingActivity setting = openSetting(openPhoneAccount());
        int photo = served("/images/user/u2.png");
        waitFor("the photo", () -> shows(setting.findViewById(R.id.userPhotoIv), photo));
        pickPhoto(setting, "red.png", RED);
        waitFor("the upload", () -> !serverUser().getImagePath().equals("/images/user/u2.png"));
        assertTrue(shows(setting.findViewById(R.id.userPhotoIv), RED));
        // the stand-in serves the uploaded picture at the user's new image path
        assertTrue(near(served(serverUser().getImagePath()), RED));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletAccountShowsAndSavesTheUserAndUploadsAPhoto() throws Exception {
        MainActivity main = loginAs("user@example.com", "user123");
        main.findViewById(R.id.sideMenu).findViewById(R.id.userInfoLayout).performClick();
        com.zalnetia.iot.tablet.AccountActivity account = launch(com.zalnetia.iot.tablet.AccountActivity.class,
                nextStarted(main, com.zalnetia.iot.tablet.AccountActivity.class));
        waitFor("the user", () -> text(account, R.id.nameEt).equals("Bob Operator"));
        assertEquals("Bob", text(account, R.id.nicknameEt));
        assertEquals("0912000002", text(account, R.id.phoneNumberEt));
        assertEquals("user@example.com", text(account, R.id.emailTv));
        int photo = served("/images/user/u2.png");
        waitFor("the photo", () -> shows(account.findViewById(R.id.userPhotoIv), photo));

        ((EditText) account.findViewById(R.id.nicknameEt)).setText("Bobby");
        ((EditText) account.findViewById(R.id.nicknameEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the save", () -> serverUser().getNickname().equals("Bobby"));

        pickPhoto(account, "red.jpg", RED);
        waitFor("the upload", () -> !serverUser().getImagePath().equals("/images/user/u2.png"));
        assertTrue(shows(account.findViewById(R.id.userPhotoIv), RED));
        assertTrue(near(served(serverUser().getImagePath()), RED));
    }

    @Test
    public void changingThePasswordLetsOnlyTheNewOneLogIn() {
        EditPwdActivity edit = openEditPwd();
        enterPasswords(edit, "user123", "fresh456", "fresh456");
        waitFor("the success", () -> screen(edit).contains(app.getString(R.string.success)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(edit.isFinishing());
        settle();

        LoginActivity login = startToLogin(null);
        ((TextView) login.findViewById(R.id.projectEt)).setText("demo");
        ((TextView) login.findViewById(R.id.accountEt)).setText("user@example.com");
        ((TextView) login.findViewById(R.id.passwordEt)).setText("user123");
        login.findViewById(R.id.loginBt).performClick();
        waitFor("the wrong password", () -> login.findViewById(R.id.passwordErrorTv).getVisibility() == View.VISIBLE);
        submitLogin(login, "demo", "user@example.com", "fresh456");
    }

    @Test
    public void passwordChecksStopTheChangeWithTheirMessage() throws Exception {
        EditPwdActivity edit = openEditPwd();
        String[][] cases = {
                {"", "a1", "a1", app.getString(R.string.EDP_SF_InputOldPwd)},
                {"user123", "", "a1", app.getString(R.string.EDP_SF_InputNewPwd)},
                {"user123", "a1", "", app.getString(R.string.EDP_SF_InputReNewPwd)},
                {"user123", "a1", "a2", app.getString(R.string.EDP_SF_PwdNotMatch)},
                {"wrong", "a1", "a1", app.getString(R.string.EDP_SF_PwdNotMatchOld)}};
        for (String[] c : cases) {
            enterPasswords(edit, c[0], c[1], c[2]);
            assertTrue(screen(edit), screen(edit).contains(c[3]));
            clickInDialog(app.getString(R.string.ok));
        }
        settle();
        assertEquals("u2", ApiPost.login("demo", "user@example.com", "user123", null).getUserId());
    }

    @Test
    public void phoneNumberCheckStopsTheSaveWithItsMessage() throws Exception {
        AccountSettingActivity setting = openSetting(openPhoneAccount());
        EditText phone = setting.findViewById(R.id.phoneNumberEt);
        String[][] cases = {
                {" ", app.getString(R.string.please_enter_phone_umber)},
                {"+", app.getString(R.string.invalid_phone_number)},
                {"09+12345678", app.getString(R.string.invalid_phone_number)},
                {"+886812345678", app.getString(R.string.invalid_phone_number)},
                {"+88691234567", app.getString(R.string.invalid_phone_number)},
                {"+8623812345678", app.getString(R.string.invalid_phone_number)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            assertTrue(c[0] + "\n" + screen(setting), screen(setting).contains(c[1]));
            clickInDialog(app.getString(R.string.ok));
        }
        settle();
        assertEquals("0912000002", serverUser().getPhone());
    }

    @Test
    public void logOutReturnsToLoginAndEndsTheToken() throws Exception {
        AccountActivity account = openPhoneAccount();
        String token = MemberDataController.getToken();
        account.findViewById(R.id.logoutTv).performClick();
        idle();
        clickInDialog(app.getString(R.string.ok));
        waitFor("the log-in screen", () -> shadowOf(account).peekNextStartedActivity() != null);
        nextStarted(account, LoginActivity.class);
        assertTrue(account.isFinishing());

        RequestBody body = RequestBody.create(new JSONObject().put("token", token).toString(),
                MediaType.get("application/json"));
        String reply = new OkHttpClient().newCall(new Request.Builder().url(cloud.url() + "/api/user/info/u2")
                .post(body).build()).execute().body().string();
        assertEquals(4, new JSONObject(reply).getInt("errorcode"));
    }

    @After
    public void letTheAppsThreadsFinish() {
        settle();
    }

    // ---- steps ----

    private AccountActivity openPhoneAccount() {
        MainActivity main = loginAs("user@example.com", "user123");
        main.findViewById(R.id.sideMenu).findViewById(R.id.userInfoLayout).performClick();
        AccountActivity account = launch(AccountActivity.class, nextStarted(main, AccountActivity.class));
        waitFor("the user", () -> text(account, R.id.userNameTv).equals("Bob Operator"));
        return account;
    }

    private AccountSettingActivity openSetting(AccountActivity account) {
        account.findViewById(R.id.accountSettingTv).performClick();
        AccountSettingActivity setting = launch(AccountSettingActivity.class, nextStarted(account, AccountSettingActivity.class));
        assertEquals(text(account, R.id.userNameTv), text(setting, R.id.nameEt));
        return setting;
    }

    private EditPwdActivity openEditPwd() {
        AccountSettingActivity setting = openSetting(openPhoneAccount());
        setting.findViewById(R.id.changePwdTv).performClick();
        return launch(EditPwdActivity.class, nextStarted(setting, EditPwdActivity.class));
    }

    private static void enterPasswords(EditPwdActivity edit, String current, String fresh, String confirm) {
        ((EditText) edit.findViewById(R.id.currentPwdEt)).setText(current);
        ((EditText) edit.findViewById(R.id.newPwdEt)).setText(fresh);
        ((EditText) edit.findViewById(R.id.confirmPwdEt)).setText(confirm);
        edit.findViewById(R.id.confirmBt).performClick();
        idle();
    }

    /** As the gallery answers request 2222: a file Uri of a real one-colour picture in the app's files dir. */
    private static void pickPhoto(Activity activity, String name, int argb) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) image.setRGB(x, y, argb);
        File file = new File(activity.getFilesDir(), name);
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("photo", Uri.fromFile(file)));
        if (activity instanceof AccountSettingActivity setting) setting.onActivityResult(2222, Activity.RESULT_OK, data);
        else ((com.zalnetia.iot.tablet.AccountActivity) activity).onActivityResult(2222, Activity.RESULT_OK, data);
    }

    /** The centre colour of the picture the stand-in serves at this path. */
    private int served(String path) {
        try (InputStream in = new URL(cloud.url() + path).openStream()) {
            return ImageIO.read(in).getRGB(16, 16);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(ImageView view, int rgb) {
        return view.getDrawable() instanceof BitmapDrawable drawable
                && near(drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2), rgb);
    }

    /** Equal colours, give or take JPEG's rounding. */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static UserInfoModel serverUser() {
        try {
            return ApiPost.getUserInfo(MemberDataController.getMemberProfile().getUserId());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.UserInfoModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /** Each bitmap Glide handed out, with the URL or file path it was loaded from (legacy graphics keep no pixels). */
    private final Map<Bitmap, Object> loaded = Collections.synchronizedMap(new IdentityHashMap<>());

    @Test
    public void phoneAccountShowsTheUserAndItsSettingsSaveNameNicknameAndPhone() throws Exception {
        MainActivity main = loginAs("user@example.com", "user123");
        main.findViewById(R.id.sideMenu).findViewById(R.id.userInfoLayout).performClick();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                nextStarted(main, AccountActivity.class)).setup();
        AccountActivity account = controller.get();
        waitFor("the user", () -> text(account, R.id.userNameTv).equals("Bob Operator"));
        assertEquals("user", text(account, R.id.userTypeTv));
        String photo = served("/images/user/u2.png");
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
        String photo = served("/images/user/u2.png");
        waitFor("the photo", () -> shows(setting.findViewById(R.id.userPhotoIv), photo));
        File picked = pickPhoto(setting, "red.png");
        waitFor("the upload", () -> !serverUser().getImagePath().equals("/images/user/u2.png"));
        assertTrue(shows(setting.findViewById(R.id.userPhotoIv), picked.getPath()));
        // the stand-in serves the uploaded picture at the user's new image path
        assertUploaded(setting.findViewById(R.id.userPhotoIv));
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
        String photo = served("/images/user/u2.png");
        waitFor("the photo", () -> shows(account.findViewById(R.id.userPhotoIv), photo));

        ((EditText) account.findViewById(R.id.nicknameEt)).setText("Bobby");
        ((EditText) account.findViewById(R.id.nicknameEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the save", () -> serverUser().getNickname().equals("Bobby"));

        File picked = pickPhoto(account, "red.jpg");
        waitFor("the upload", () -> !serverUser().getImagePath().equals("/images/user/u2.png"));
        assertTrue(shows(account.findViewById(R.id.userPhotoIv), picked.getPath()));
        assertUploaded(account.findViewById(R.id.userPhotoIv));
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
        enterLogin(login, "demo", "user@example.com", "user123");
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
                {"wrong", "a1", "a1", "The old password is wrong"}};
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
        // Done on the name field runs the same check before anything is saved
        phone.setText("+");
        EditText name = setting.findViewById(R.id.nameEt);
        name.setText("Nobody");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(screen(setting), screen(setting).contains(app.getString(R.string.invalid_phone_number)));
        clickInDialog(app.getString(R.string.ok));
        settle();
        assertEquals("0912000002", serverUser().getPhone());
        assertEquals("Bob Operator", serverUser().getName());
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

    /** A fresh Glide for each test that tells which URL or file each bitmap it hands out came from. */
    @Before
    public void recordGlidesLoads() {
        Glide.init(app, new GlideBuilder().addGlobalRequestListener(new RequestListener<>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource,
                                           boolean isFirstResource) {
                loaded.put(resource instanceof BitmapDrawable drawable ? drawable.getBitmap() : (Bitmap) resource, model);
                return false;
            }
        }));
    }

    @After
    public void letTheAppsThreadsFinish() {
        settle();
        Glide.tearDown();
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
    private static File pickPhoto(Activity activity, String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) image.setRGB(x, y, 0xFFE53935);
        File file = new File(activity.getFilesDir(), name);
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("photo", Uri.fromFile(file)));
        if (activity instanceof AccountSettingActivity setting) setting.onActivityResult(2222, Activity.RESULT_OK, data);
        else ((com.zalnetia.iot.tablet.AccountActivity) activity).onActivityResult(2222, Activity.RESULT_OK, data);
        return file;
    }

    /** The URL of the picture the stand-in serves at this path (failing when it serves none). */
    private String served(String path) {
        assertNotNull(path, image(path));
        return cloud.url() + path;
    }

    private BufferedImage image(String path) {
        try (InputStream in = new URL(cloud.url() + path).openStream()) {
            return ImageIO.read(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view shows the bitmap Glide loaded from this URL or file path. */
    private boolean shows(ImageView view, String source) {
        return view.getDrawable() instanceof BitmapDrawable drawable && source.equals(loaded.get(drawable.getBitmap()));
    }

    /** The stand-in serves, at the user's new image path, a picture of the bitmap the view shows (its size). */
    private void assertUploaded(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        BufferedImage uploaded = image(serverUser().getImagePath());
        assertNotNull(serverUser().getImagePath(), uploaded);
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), uploaded.getWidth() + "x" + uploaded.getHeight());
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

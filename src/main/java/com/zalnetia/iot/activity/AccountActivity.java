/*
 * Provides the account hub screen, with links to account settings, about, the privacy and terms
 * PDF pages, notifications, and a confirmed logout. Each time the screen starts, it fetches the
 * user's profile on a background thread. It then fills in the name, type and photo on the UI
 * thread and caches the result in the static userInfo field, which the settings link passes on.
 * Logout first calls the server. Only after that succeeds does it adjust the stored login info,
 * clear the member profile, finish all activities and open the login screen.
 */
package com.zalnetia.iot.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAccountBinding;
import com.zalnetia.iot.model.UserInfoModel;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.util.AppUtil;

public class AccountActivity extends BaseActivity {

  /**
   * Last profile fetched by getUserInfo, assigned from the worker thread and read when the
   * settings link is tapped. It is only assigned on a successful fetch, so it stays null before
   * the first success and keeps its earlier value if a later fetch fails.
   */
  public static UserInfoModel userInfo;

  private ActivityAccountBinding binding;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = ActivityAccountBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // toolbar
    binding.header.titleTv.setText(R.string.account);
    binding.header.backIv.setOnClickListener(v -> finish());
    binding.header.actionIv.setImageResource(R.drawable.notification);
    binding.header.actionIv.setOnClickListener(v ->
        startActivity(new Intent(context, NotificationActivity.class)));

    var colorStateList = AppUtil.getColorStateList(context, null);
    binding.header.backIv.setImageTintList(colorStateList);
    binding.header.actionIv.setImageTintList(colorStateList);

    // account setting
    binding.accountSettingTv.setOnClickListener(v -> startActivity(AccountSettingActivity
        .getInstance(context, userInfo)));

    // about
    binding.aboutTv.setOnClickListener(v -> startActivity(new Intent(context, AboutActivity.class)));

    // privacy
    binding.privacyTv.setOnClickListener(v ->
        goPdfPage(getString(R.string.ACC_Title_Privacy), getString(R.string.privacy_url)));

    // terms of use
    binding.termsTv.setOnClickListener(v ->
        goPdfPage(getString(R.string.ACC_Title_Statement), getString(R.string.terms_url)));

    // log out
    binding.logoutTv.setOnClickListener(v -> {
      // Logout runs only from the positive button; the negative button has no listener and just
      // closes the dialog.
      final var alert = new AlertDialog.Builder(context);
      alert.setMessage(R.string.EDP_Hint_Logout)
          .setPositiveButton(R.string.ok, (dialog, which) -> logout())
          .setNegativeButton(R.string.cancel, null)
          .show();
    });
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Refetched on every onStart, so coming back from the settings screen reloads the name and
    // photo from the server.
    getUserInfo();
  }

  /**
   * Shared by the privacy and terms links, which differ only in their title and url string
   * resources.
   */
  private void goPdfPage(String title, String url) {
    final var intent = new Intent(context, PdfViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    startActivity(intent);
  }

  /**
   * 取得 user 資料
   */
  private void getUserInfo() {
    var progressDialog = SMethods.showProgressDialog(context);
    // The API calls run on a plain thread, and every view update and dialog change is posted back
    // with runOnUiThread.
    new Thread() {
      @Override
      public void run() {
        try {
          var loginProfile = MemberDataController.getMemberProfile();
          var userInfo = ApiPost.getUserInfo(loginProfile.getUserId());
          // Copies the freshly fetched photo path into the held member profile, so that profile
          // carries the current image too.
          MemberDataController.getMemberProfile().setImagePath(userInfo.getImagePath());
          runOnUiThread(() -> {
            binding.userNameTv.setText(userInfo.getName());
            // The type shown comes from the locally held login profile, not from the fetched user
            // info.
            binding.userTypeTv.setText(loginProfile.getType());
            AppUtil.loadUserPhoto(context, userInfo.getImagePath(), binding.userPhotoIv);
          });
          // Reached only when neither API call threw, so a failed fetch leaves the previous cached
          // value in place.
          AccountActivity.userInfo = userInfo;
        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
        } finally {
          // In finally, so the progress dialog is dismissed after success and after an error
          // alike.
          runOnUiThread(progressDialog::dismissWithAnimation);
        }
      }
    }.start();
  }

  /**
   * 登出
   */
  private void logout() {
    var progressDialog = SMethods.showProgressDialog(context);
    new Thread() {
      @Override
      public void run() {
        try {
          // Local state is changed only after this call returns; if it throws, the user stays
          // signed in locally and sees an error alert.
          ApiPost.logout();
          runOnUiThread(() -> {
            var loginInfo = LoginSharedPref.getLoginInfo(context);
            if (loginInfo != null) {
              // A remember type of 1 is rewritten to 2 before saving, and other values are saved
              // unchanged. When no login info is stored, this whole step is skipped.
              if (loginInfo.getLoginRememberType() == 1) {
                loginInfo.setLoginRememberType(2);
              }
              LoginSharedPref.putLoginInfo(context, loginInfo);
            }
            MemberDataController.setMemberProfile(null);
            App.instance.finishAllActivity();
            startActivity(new Intent(context, LoginActivity.class));
          });
        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
        } finally {
          runOnUiThread(progressDialog::dismissWithAnimation);
        }
      }
    }.start();
  }
}

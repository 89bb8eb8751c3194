/*
 * Edits the signed-in user's profile, prefilling name, nickname, phone, email and photo from the
 * UserInfoModel extra. Name, nickname and phone are sent to the server when Done passes the
 * phone-format check. A new photo comes from the gallery (request 2222) or the camera (request
 * 3333) once camera and storage permissions are granted. Either result goes through an extension
 * check, is loaded by Glide with a 512 override, shown in the view and then uploaded. The screen
 * also toggles the biometric preference for the stored login and opens the password screen.
 */
package com.zalnetia.iot.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SFileUtils;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.SUploader;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAccountSettingBinding;
import com.zalnetia.iot.model.UserInfoModel;
import com.zalnetia.iot.pref.BiometricSharedPref;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.util.AppUtil;

import java.io.File;

public class AccountSettingActivity extends BaseActivity {

  private ActivityAccountSettingBinding binding;

  /**
   * Absolute path of the temp file handed to the camera app, set before the capture intent is
   * launched and read back when request 3333 returns OK.
   */
  private String photoFilePath;

  /**
   * The model travels as a Serializable extra under the key "userInfo", and onCreate reads it back
   * with a cast. onCreate needs a non-null model, because it fills the fields from it without a
   * check.
   */
  public static Intent getInstance(Context context, UserInfoModel userInfo) {
    var intent = new Intent(context, AccountSettingActivity.class);
    intent.putExtra("userInfo", userInfo);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = ActivityAccountSettingBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    final var userInfo = (UserInfoModel) getIntent().getSerializableExtra("userInfo");

    // toolbar
    binding.header.titleTv.setText(R.string.ACC_Header_Name);
    binding.header.backIv.setOnClickListener(view -> finish());
    binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, null));

    binding.nameEt.setOnEditorActionListener((view, i, keyEvent) -> {
      // Returning false keeps the default action handling, and all three fields are saved
      // whichever one fired, once the phone field's check passes.
      if (i == EditorInfo.IME_ACTION_DONE)
        binding.phoneNumberEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
      return false;
    });
    binding.nicknameEt.setOnEditorActionListener((view, i, keyEvent) -> {
      if (i == EditorInfo.IME_ACTION_DONE)
        binding.phoneNumberEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
      return false;
    });
    // Validation runs only for the Done action, on the trimmed text. It rejects empty input, a
    // bare "+", any "+" after the first character, "+886" numbers unless they are 13 characters
    // long with '9' at index 4, and "+86" numbers unless they are 14 characters long with '1' at
    // index 3. For example, "+886912345678" passes: it has 13 characters and '9' at index 4.
    // Numbers with any other prefix, or none, are saved.
    binding.phoneNumberEt.setOnEditorActionListener((view, i, keyEvent) -> {
      if (i == EditorInfo.IME_ACTION_DONE) {
        var phone = binding.phoneNumberEt.getText().toString().trim();
        if (phone.isEmpty()) {
          SMethods.showAlert(context, getString(R.string.please_enter_phone_umber), SweetAlertDialog.ERROR_TYPE, null);
        } else if (phone.equals("+") || (phone.length() > 1 && phone.substring(1).contains("+")) ||
            (phone.startsWith("+886") && (phone.length() != 13 || phone.charAt(4) != '9')) ||
            (phone.startsWith("+86") && (phone.length() != 14 || phone.charAt(3) != '1'))) {
          SMethods.showAlert(context, getString(R.string.invalid_phone_number), SweetAlertDialog.ERROR_TYPE, null);
        } else {
          saveUserInfo();
        }
      }
      return false;
    });
    // The photo flow runs permissions, then the source dialog, then onActivityResult, then
    // importPhotoSuccess.
    binding.uploadPhotoTv.setOnClickListener(view -> requestExternalPermission());

    final var loginInfo = LoginSharedPref.getLoginInfo(context);
    // The biometric switch is wired only when a login is stored; otherwise it keeps its layout
    // state and has no listener.
    if (loginInfo != null) {
      boolean enabled = BiometricSharedPref.isEnabled(context, loginInfo);
      // The stored value is set before the listener is attached, so restoring it does not write it
      // back to preferences.
      binding.biometricSwitch.setChecked(enabled);
      binding.biometricSwitch.setOnCheckedChangeListener((compoundButton, b)
              -> BiometricSharedPref.putBiometric(context, loginInfo, b));
    }
    binding.changePwdTv.setOnClickListener(v -> {
      startActivity(new Intent(context, EditPwdActivity.class));
    });

    binding.nameEt.setText(userInfo.getName());
    binding.nicknameEt.setText(userInfo.getNickname());
    binding.phoneNumberEt.setText(userInfo.getPhone());
    binding.emailTv.setText(userInfo.getEmail());
    AppUtil.loadUserPhoto(context, userInfo.getImagePath(), binding.userPhotoIv);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For a gallery result, only the first ClipData item is used. The result is dropped without
    // any message if there is no ClipData, the item has no URI, or SFileUtils cannot resolve a
    // file path.
    if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
      var clipData = data.getClipData();
      if (clipData != null && clipData.getItemCount() != 0) {
        var clipItem = clipData.getItemAt(0);
        var uri = clipItem.getUri();
        if (uri == null)
          return;
        var filePath = SFileUtils.getPath(context, uri);
        if (filePath == null)
          return;
        importPhotoSuccess(filePath);
      }
    } else if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
      // The camera wrote its output to the file at photoFilePath, so the returned data intent is
      // not needed here.
      if (photoFilePath != null)
        importPhotoSuccess(photoFilePath);
    }
  }

  /**
   * 修改 user 資料
   */
  private void saveUserInfo() {
    // No progress dialog is shown; a failure is reported to the user in an error alert.
    new Thread() {
      @Override
      public void run() {
        // The text is read on the worker thread and not trimmed, so surrounding spaces are sent as
        // typed; a successful save shows nothing.
        var name = binding.nameEt.getText().toString();
        var nickname = binding.nicknameEt.getText().toString();
        var phone = binding.phoneNumberEt.getText().toString();

        try {
          var loginProfile = MemberDataController.getMemberProfile();
          ApiPost.setUserInfo(loginProfile.getUserId(), name, nickname, phone);
        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
        }
      }
    }.start();
  }

  /**
   * 儲存 user photo (上傳到 server)
   */
  private void saveUserPhoto(File file, Bitmap bitmap) {
    var progressDialog = SMethods.showProgressDialog(context);
    new Thread() {
      @Override
      public void run() {
        try {
          var token = MemberDataController.getToken();
          var loginProfile = MemberDataController.getMemberProfile();
          // The token and user id are concatenated into the query string as they are.
          var url = App.MainUrl + "/api/upload/image/user?" + "token=" + token + "&id=" + loginProfile.getUserId();
          var res = new SUploader().SUpload(context, url, file.getName(), bitmap);
          runOnUiThread(() -> {
            // A null result from SUpload counts as success and shows nothing; any other string is
            // shown as an error message.
            if (res != null)
              SMethods.showAlert(context, res, SweetAlertDialog.ERROR_TYPE, null);
          });
        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
        } finally {
          runOnUiThread(progressDialog::dismiss);
        }
      }
    }.start();
  }

  private void importPhotoSuccess(@NonNull String path) {
    // Only the extension is checked, case-insensitively: "IMG.JPG" passes, while "photo.heic" gets
    // the warning and is neither shown nor uploaded.
    if (!checkFileTypeAvailable(path, new String[]{".jpg", ".jpeg", ".png"})) {
      SMethods.showAlert(context, getString(R.string.support_photos), SweetAlertDialog.WARNING_TYPE, null);
      return;
    }

    // The preview and the upload both happen only in onResourceReady, so a load that never
    // delivers a bitmap does neither.
    Glide.with(context)
        .asBitmap()
        .load(path)
        .override(512)
        .into(new CustomTarget<>() {
          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
          }

          @Override
          public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            binding.userPhotoIv.setImageBitmap(resource);
            // The upload receives the bitmap scaled by Glide, together with the original file's
            // name.
            saveUserPhoto(new File(path), resource);
          }
        });
  }

  /**
   * Lowercases the path and compares it against each suffix in turn; an empty suffix array yields
   * false.
   */
  private boolean checkFileTypeAvailable(@NonNull String path, String[] type) {
    var available = false;
    for (var s : type) {
      if (path.toLowerCase().endsWith(s)) {
        available = true;
        break;
      }
    }
    return available;
  }

  private void requestExternalPermission() {
    var storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    // On Android 13 and later, READ_MEDIA_IMAGES is requested in place of READ_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
    // The source dialog opens only when both permissions are granted; a denial ends the flow here
    // with no message.
    requestPermission((allGranted, grantedList, deniedList) -> {
      if (allGranted)
        showChoosePhotoDialog();
    }, Manifest.permission.CAMERA,
        storagePermission);
  }

  private void showChoosePhotoDialog() {
    // This check runs before the dialog, so on devices without a camera feature the gallery option
    // is not offered either.
    if (!AppUtil.checkAppFeature(context, PackageManager.FEATURE_CAMERA)) {
      SMethods.showAlert(context, "您的裝置沒有相機功能", SweetAlertDialog.WARNING_TYPE, null);
      return;
    }
    final var alertDialog = new AlertDialog.Builder(context);
    alertDialog.setMessage("選擇照片來源")
        .setPositiveButton("相簿", (dialog, which) -> showChoosePhotoPicker())
        .setNegativeButton("相機", (dialog, which) -> {
        try {
          // The capture target is a temp .jpg in the app's files directory, with a name prefixed
          // by the current time. Its path is stored before launch so that onActivityResult can
          // find it. getUriForFile throws if the authority does not match a configured
          // FileProvider, and the catch below shows that error.
          final var photoFile = File.createTempFile(
              String.valueOf(System.currentTimeMillis()),
              ".jpg",
              getFilesDir());

          photoFilePath = photoFile.getAbsolutePath();
          var photoUri = FileProvider.getUriForFile(context, "com.zalnetia.iot.fileprovider", photoFile);
          final var intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          startActivityResult(intent, 3333);
        } catch (Exception e) {
          SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
        }
      }).show();
  }

  /**
   * 開啟image picker
   */
  private void showChoosePhotoPicker() {
    try {
      // If no activity can handle the picker intent, the ActivityNotFoundException is shown in an
      // error alert.
      AppUtil.showChoosePhotoPicker(this);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
    }
  }
}

/*
 * Account screen for the tablet layout. It loads the member's profile from the server each time
 * the screen starts and fills the name, nickname, phone and email fields. When Done is pressed on
 * any of the three edit fields, the phone number is checked and the edits are saved. A new profile
 * photo comes from the gallery or the camera, is decoded by Glide and is uploaded in the
 * background. The screen also sets the biometric login switch, opens the about, privacy and terms
 * pages and the password page, and runs logout after a confirmation. All network calls run on
 * plain threads and post their results back with runOnUiThread.
 */
package com.zalnetia.iot.tablet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;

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
import com.zalnetia.iot.activity.AboutActivity;
import com.zalnetia.iot.activity.EditPwdActivity;
import com.zalnetia.iot.activity.LoginActivity;
import com.zalnetia.iot.activity.PdfViewActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAccountBinding;
import com.zalnetia.iot.model.LoginInfoModel;
import com.zalnetia.iot.model.UserInfoModel;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.pref.BiometricSharedPref;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.util.AppUtil;

import java.io.File;

public class AccountActivity extends BaseActivity {
    /**
     * View binding inflated in onCreate; all view lookups go through it except the upload-photo
     * and change-password views, which use findViewById.
     */
    private ActivityAccountBinding binding;
    /**
     * Absolute path of the temp file the camera writes into. It is set before the capture intent
     * starts and read when request 3333 returns, so it has to survive until then.
     */
    private String photoFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path. The activity can be recreated while the camera app is
        // in front, and without this the 3333 result would find a null path and drop the photo.
        if (savedInstanceState != null) photoFilePath = savedInstanceState.getString("photoFilePath");

        binding = ActivityAccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.titleTv.setText(R.string.account);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.actionIv.setImageResource(R.drawable.notification);
        binding.header.actionIv.setOnClickListener(v -> startActivity(new Intent(context, NotificationActivity.class)));

        ColorStateList iconTint = AppUtil.getColorStateList(context, null);
        binding.header.backIv.setImageTintList(iconTint);
        binding.header.actionIv.setImageTintList(iconTint);

        initTabletLayout();

        //關於
        binding.aboutTv.setOnClickListener(v -> startActivity(new Intent(context, AboutActivity.class)));

        //隱私
        binding.privacyTv.setOnClickListener(v -> goPdfPage(getString(R.string.ACC_Title_Privacy), getString(R.string.privacy_url)));

        //聲明
        binding.termsTv.setOnClickListener(v -> goPdfPage(getString(R.string.ACC_Title_Statement), getString(R.string.terms_url)));

        //登出
        binding.logoutTv.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setMessage(R.string.EDP_Hint_Logout)
                .setPositiveButton(R.string.ok, (dialog, which) -> logout())
                .setNegativeButton(R.string.cancel, null)
                .show());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "photoFilePath" key.
        outState.putString("photoFilePath", photoFilePath);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the fields reload from the server whenever the screen returns to
        // the foreground, for example after leaving the password or notification page.
        getUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2222 reads its result from ClipData, and only the first item is used. The method
        // returns quietly when there is no clip, no items, no URI, or no file path that SFileUtils
        // can resolve.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            ClipData clipData = data.getClipData();
            if (clipData == null) return;

            if (clipData.getItemCount() == 0) return;

            Uri uri = clipData.getItemAt(0).getUri();
            if (uri == null) return;

            String filePath = SFileUtils.getPath(context, uri);
            if (filePath == null) return;

            importPhotoSuccess(filePath);
        } else if (requestCode == 3333 && resultCode == RESULT_OK) {
            if (photoFilePath != null) {
                importPhotoSuccess(photoFilePath);
            }
        }
    }

    private void initTabletLayout() {
        binding.nameEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) binding.phoneNumberEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The phone field's check runs before saving. Returning false leaves the action
            // unconsumed, so the keyboard's default Done handling still runs after saving.
            return false;
        });

        binding.nicknameEt.setOnEditorActionListener((v, actionId, event) -> {
            // Same forwarding as the name field, so pressing Done in either field runs the phone
            // check and the save.
            if (actionId == EditorInfo.IME_ACTION_DONE) binding.phoneNumberEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return false;
        });

        binding.phoneNumberEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The check runs on trimmed text, but saveUserInfo later sends the untrimmed field
                // text.
                String phoneStr = binding.phoneNumberEt.getText().toString().trim();

                if (phoneStr.isEmpty()) {
                    SMethods.showAlert(context, getString(R.string.please_enter_phone_umber), SweetAlertDialog.ERROR_TYPE, null);
                }
                else if (phoneStr.equals("+") || (phoneStr.length() > 1 && phoneStr.substring(1).contains("+")) ||
                        (phoneStr.startsWith("+886") && !(phoneStr.length() == 13 && phoneStr.charAt(4) == '9')) ||
                        (phoneStr.startsWith("+86") && !(phoneStr.length() == 14 && phoneStr.charAt(3) == '1'))) {
                    SMethods.showAlert(context, getString(R.string.invalid_phone_number), SweetAlertDialog.ERROR_TYPE, null);
                } else {
                    saveUserInfo();
                }
            }
            // Returns false in all cases, including the Done action, so the action is never marked
            // consumed.
            return false;
        });

        //上傳照片
        findViewById(R.id.uploadPhotoTv).setOnClickListener(v -> requestExternalPermission());

        LoginInfoModel loginInfoModel = LoginSharedPref.getLoginInfo(context);
        // The biometric switch is only set up when saved login info exists. Otherwise it keeps its
        // layout default, and toggling it stores nothing.
        if (loginInfoModel != null) {
            boolean isEnabledBiometon = BiometricSharedPref.isEnabled(context, loginInfoModel);
            binding.biometricSwitch.setChecked(isEnabledBiometon);
            // The listener is attached after setChecked, so loading the stored value does not
            // write it straight back.
            binding.biometricSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> BiometricSharedPref.putBiometric(context, loginInfoModel, isChecked));
        }

        //更改密碼
        findViewById(R.id.changePwdTv).setOnClickListener(v -> startActivity(new Intent(context, EditPwdActivity.class)));
    }

    private void getUserInfo() {
        // The progress dialog is closed in the finally block, so it goes away on both success and
        // failure.
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);

        new Thread() {
            @Override
            public void run() {
                try {
                    UserInfoModel info = ApiPost.getUserInfo(MemberDataController.getMemberProfile().getUserId());
                    // The server's image path is copied into the shared member profile before the
                    // views are filled.
                    MemberDataController.getMemberProfile().setImagePath(info.getImagePath());

                    runOnUiThread(() -> {
                        binding.nameEt.setText(info.getName());
                        binding.nicknameEt.setText(info.getNickname());
                        binding.phoneNumberEt.setText(info.getPhone());
                        binding.emailTv.setText(info.getEmail());
                        AppUtil.loadUserPhoto(context, info.getImagePath(), binding.userPhotoIv);
                    });

                    // The fetched info is also stored in the static userInfo field of the
                    // AccountActivity class in the com.zalnetia.iot.activity package.
                    com.zalnetia.iot.activity.AccountActivity.userInfo = info;
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    runOnUiThread(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    //查看隱私/條款
    private void goPdfPage(String title, String pdfUrl) {
        // PdfViewActivity receives the page title and the document URL under the "title" and "url"
        // extras.
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", pdfUrl);
        startActivity(intent);
    }

    //更新使用者資料
    private void saveUserInfo() {
        // Runs without a progress dialog and shows nothing on success. Only a thrown exception
        // produces a visible alert.
        new Thread() {
            @Override
            public void run() {
                String name = binding.nameEt.getText().toString();
                String nickname = binding.nicknameEt.getText().toString();
                String phone = binding.phoneNumberEt.getText().toString();
                try {
                    ApiPost.setUserInfo(MemberDataController.getMemberProfile().getUserId(), name, nickname, phone);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                }
            }
        }.start();
    }

    //上傳照片
    private void saveUserPhoto(File file, Bitmap photoBitmap) {
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);

        new Thread() {
            @Override
            public void run() {
                try {
                    String token = MemberDataController.getToken();
                    String id = MemberDataController.getMemberProfile().getUserId();
                    // The token and user id are added to the query string as they are, with no
                    // encoding.
                    String url = App.MainUrl + "/api/upload/image/user?token=" + token + "&id=" + id;

                    // SUpload gets the file name and the bitmap Glide decoded, not the file's
                    // bytes. Any non-null response text is shown in an error-type alert; a null
                    // response shows nothing.
                    String response = new SUploader().SUpload(context, url, file.getName(), photoBitmap);
                    runOnUiThread(() -> {
                        if (response != null)
                            SMethods.showAlert(context, response, SweetAlertDialog.ERROR_TYPE, null);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // This uses plain dismiss, unlike the animated dismiss in getUserInfo and
                    // logout.
                    runOnUiThread(dialog::dismiss);
                }
            }
        }.start();
    }

    /**
     * Checks the extension first, so an unsupported file never reaches Glide or the upload.
     */
    private void importPhotoSuccess(String path) {
        //檢查格式
        boolean isCorrectFormat = checkFileTypeAvailable(path, new String[]{".jpg", ".jpeg", ".png"});
        if (!isCorrectFormat) {
            //不支援的格式
            SMethods.showAlert(context, getString(R.string.support_photos), SweetAlertDialog.WARNING_TYPE, null);
            return;
        }

        //顯示照片
        Glide.with(context)
                .asBitmap()
                .load(path)
                .override(512)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        binding.userPhotoIv.setImageBitmap(bitmap);
                        // The upload only starts once the bitmap has loaded. If Glide fails,
                        // nothing is shown and nothing is uploaded.
                        saveUserPhoto(new File(path), bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * The suffix match ignores case: "IMG_01.JPG" passes, while "a.webp" or a name with no
     * extension fails.
     */
    private boolean checkFileTypeAvailable(String path, String[] fileTypes) {
        boolean isCorrect = false;
        for (String type : fileTypes) {
            if (path.toLowerCase().endsWith(type)) {
                isCorrect = true;
                break;
            }
        }
        return isCorrect;
    }

    private void requestExternalPermission() {
        // Asks for CAMERA together with the image read permission, which is READ_MEDIA_IMAGES on
        // Android 13 and later and READ_EXTERNAL_STORAGE before that. The source dialog only opens
        // if the request succeeds; otherwise nothing happens.
        requestPermission((isSuccess, permitList, rejectList) -> {
                    if (isSuccess) showChoosePhotoDialog();
                }
                , Manifest.permission.CAMERA
                , Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
        );
    }

    private void showChoosePhotoDialog() {
        boolean isSupportCamera = AppUtil.checkAppFeature(context, PackageManager.FEATURE_CAMERA);
        // Without a camera the method stops here, so the gallery choice is not offered either.
        if (!isSupportCamera) {
            //無相機功能
            SMethods.showAlert(context, "您的裝置沒有相機功能", SweetAlertDialog.WARNING_TYPE, null);
            return;
        }

        new AlertDialog.Builder(context)
                .setMessage("選擇照片來源")
                .setPositiveButton("相簿", (dialog, which) -> showChoosePhotoPicker())
                .setNegativeButton("相機", (dialog, which) -> {
                    try {
                        // The temp file goes in app-private storage with a timestamp prefix. Its
                        // path is stored before the intent starts so the 3333 result can find it.
                        File photoFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", getFilesDir());
                        photoFilePath = photoFile.getAbsolutePath();
                        // The camera app gets a FileProvider content URI instead of a file path.
                        // The authority string has to match the provider declared in the manifest,
                        // or getUriForFile throws, which is caught below and shown as an alert.
                        Uri photoFileContentUri = FileProvider.getUriForFile(context, "com.zalnetia.iot.fileprovider", photoFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileContentUri);
                        startActivityResult(intent, 3333);
                    } catch (Exception e) {
                        SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
                    }
                })
                .show();
    }

    private void showChoosePhotoPicker() {
        try {
            // The picker is started by AppUtil with this activity. ActivityNotFoundException is
            // caught when no app can handle the request.
            AppUtil.showChoosePhotoPicker(this);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
        }
    }

    private void logout() {
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Local state is only cleared after the server logout succeeds. If it throws,
                    // the user stays signed in and sees the error.
                    ApiPost.logout();

                    runOnUiThread(() -> {
                        //登出
                        LoginInfoModel loginInfo = LoginSharedPref.getLoginInfo(context);
                        if (loginInfo != null) {
                            // Remember type 1 is changed to 2 before the login info is saved
                            // again. Other values are saved unchanged.
                            if (loginInfo.getLoginRememberType() == 1) loginInfo.setLoginRememberType(2);
                            LoginSharedPref.putLoginInfo(context, loginInfo);
                        }
                        MemberDataController.setMemberProfile(null);

                        // All open activities are finished before LoginActivity starts, so the
                        // login screen is left alone on the back stack.
                        App.instance.finishAllActivity();
                        startActivity(new Intent(context, LoginActivity.class));
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    runOnUiThread(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

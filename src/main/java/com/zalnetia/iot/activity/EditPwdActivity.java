/*
 * Lets a signed-in user change their password. The confirm button's listener checks the three
 * input fields locally and then hands the new password to changePwd, which sends it on a
 * background thread. On success the stored login info is updated on the UI thread and the screen
 * closes after a success alert. Any exception shows its message instead, and the progress dialog
 * is dismissed in both outcomes.
 */
package com.zalnetia.iot.activity;

import android.os.Bundle;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityEditPwdBinding;
import com.zalnetia.iot.model.LoginInfoModel;
import com.zalnetia.iot.pref.BiometricSharedPref;
import com.zalnetia.iot.pref.LoginSharedPref;
import com.zalnetia.iot.util.AppUtil;

public class EditPwdActivity extends BaseActivity {
    private ActivityEditPwdBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditPwdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.titleTv.setText(R.string.EDP_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, null));

        binding.confirmBt.setOnClickListener(v -> {
            // The stored password is read on each click, so the check uses whatever was last saved
            // by login or by an earlier change on this screen.
            String password = LoginSharedPref.getPassword(context);
            String currentPassword = binding.currentPwdEt.getText().toString().trim();
            String newPassword = binding.newPwdEt.getText().toString().trim();
            String confirmPassword = binding.confirmPwdEt.getText().toString().trim();

            // The checks run in a fixed order and stop at the first failure, so only one alert is
            // shown. For example, an empty current field with mismatched new fields reports only
            // the missing current password.
            if (currentPassword.isEmpty()){
                SMethods.showAlert(context, getString(R.string.EDP_SF_InputOldPwd), SweetAlertDialog.ERROR_TYPE,null);
                return;
            }
            if (newPassword.isEmpty()){
                SMethods.showAlert(context, getString(R.string.EDP_SF_InputNewPwd), SweetAlertDialog.ERROR_TYPE,null);
                return;
            }

            if (confirmPassword.isEmpty()){
                SMethods.showAlert(context, getString(R.string.EDP_SF_InputReNewPwd), SweetAlertDialog.ERROR_TYPE,null);
                return;
            }

            if (!newPassword.equals(confirmPassword)){
                SMethods.showAlert(context, getString(R.string.EDP_SF_PwdNotMatch), SweetAlertDialog.ERROR_TYPE,null);
                return;
            }

            // The current password is checked only against the locally stored copy; the request
            // below carries only the new password.
            if (!currentPassword.equals(password)){
                SMethods.showAlert(context, getString(R.string.EDP_SF_PwdNotMatchOld), SweetAlertDialog.ERROR_TYPE, null);
                return;
            }
            changePwd(newPassword);
        });
    }

    private void changePwd(String password) {
        SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        // The network call runs off the main thread, and every view or preference update is posted
        // back with runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                try {
                    ApiPost.changePwd(password);
                    runOnUiThread(() -> {
                        LoginInfoModel loginInfo = LoginSharedPref.getLoginInfo(context);
                        // With no stored login info the preferences are left as they are, but the
                        // success alert is still shown.
                        if (loginInfo != null){
                            loginInfo.setPassword(password);
                            LoginSharedPref.putLoginInfo(context, loginInfo);
                            boolean biometricEnabled = BiometricSharedPref.isEnabled(context, loginInfo);
                            // The biometric record is re-saved with the updated login info only
                            // when it is already enabled; no new record is created otherwise.
                            if (biometricEnabled){
                                BiometricSharedPref.putBiometric(context, loginInfo, true);
                            }
                        }
                        SMethods.showAlert(context, getString(R.string.success), SweetAlertDialog.SUCCESS_TYPE, dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // The finally block runs after the success or error work has been queued, so
                    // the dismissal is posted after it on the UI thread.
                    runOnUiThread(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

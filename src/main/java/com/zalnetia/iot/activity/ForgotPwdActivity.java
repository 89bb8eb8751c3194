/*
 * Collects a project and an account and shows an inline error under the first empty field.
 * Otherwise it calls the forgot-password API on a background thread. Success shows a hint to check
 * e-mail and closes the screen once the alert is acknowledged. Failure shows the exception message
 * and leaves the screen open.
 */
package com.zalnetia.iot.activity;

import android.os.Bundle;
import android.view.View;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityForgotPwdBinding;

public class ForgotPwdActivity extends BaseActivity {
    private ActivityForgotPwdBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityForgotPwdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backTv.setOnClickListener(v -> finish());

        binding.confirmBt.setOnClickListener(v -> {
            String project = binding.projectEt.getText().toString().trim();
            String account = binding.accountEt.getText().toString().trim();

            // Both error labels are reset on every click, so an earlier error disappears once the
            // field is filled. INVISIBLE keeps their space, so the layout does not shift.
            binding.projectErrorTv.setVisibility(View.INVISIBLE);
            binding.accountErrorTv.setVisibility(View.INVISIBLE);

            // The project is checked first, so if both fields are empty only the project error
            // appears.
            if (project.isEmpty()){
                binding.projectErrorTv.setVisibility(View.VISIBLE);
                return;
            }
            if (account.isEmpty()){
                binding.accountErrorTv.setVisibility(View.VISIBLE);
                return;
            }
            forgotPwd(project, account);
        });
    }

    private void forgotPwd(String project, String account) {
        SweetAlertDialog progressDialog = SMethods.showProgressDialog(context);
        new Thread(){
            @Override
            public void run() {
                try {
                    ApiPost.forgotPwd(project, account);
                    // The screen closes only from the alert's confirm callback, not right after
                    // the request returns.
                    runOnUiThread(() -> SMethods.showAlert(context, getString(R.string.FGP_Hint_CheckEMail), SweetAlertDialog.SUCCESS_TYPE, dialog -> {
                        dialog.dismiss();
                        finish();
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // The progress dialog is dismissed in finally, so it closes after both success
                    // and failure.
                    runOnUiThread(progressDialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

package com.zalnetia.iot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.pref.AppSharedPref;

/**
 * Launcher. Asks once for agreement to the terms, then opens the login screen, handing on the
 * "DataItemID" extra a notification tap puts on its intent.
 */
public class WelcomeActivity extends BaseActivity {

    private String notifyDataItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        notifyDataItemId = getIntent().getStringExtra("DataItemID");

        if (AppSharedPref.isAgreeTerms(context)) {
            goLogin();
            return;
        }

        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(getString(R.string.ACC_Title_Statement));
        dialog.setContentText(getString(R.string.terms_url));
        dialog.setCancelable(false);
        dialog.showCancelButton(true);
        dialog.setConfirmText(getString(R.string.CM_Agree));
        dialog.setCancelText(getString(R.string.CM_Reject));
        dialog.setConfirmClickListener(sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            AppSharedPref.putAgreeTerms(context, true);
            goLogin();
        });
        dialog.setCancelClickListener(sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * A notification tapped while this screen is on top (SINGLE_TOP) arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        notifyDataItemId = intent.getStringExtra("DataItemID");
    }

    private void goLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("DataItemID", notifyDataItemId);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows details for one device. It is launched through getInstance with a tab index and a device
 * id, and whether the tab index is 0 selects the theme color used for the titles and toolbar
 * icons. The device is then fetched on a background thread, and the UI is filled on the UI thread.
 * The type name is always set. Version fields and up to five status rows (CPU, memory, internal,
 * SD and USB storage) are filled only when the device info exists and each value is non-empty.
 */
package com.zalnetia.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityDeviceInfoBinding;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.util.AppUtil;

public class DeviceInfoActivity extends BaseActivity {

  private ActivityDeviceInfoBinding binding;

  /**
   * Both extras are read back in onCreate, where a missing tabIndex defaults to 0.
   */
  public static Intent getInstance(Context context, int tabIndex, String dataItemDeviceId) {
    final var intent = new Intent(context, DeviceInfoActivity.class);
    intent.putExtra("tabIndex", tabIndex);
    intent.putExtra("dataItemDeviceId", dataItemDeviceId);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = ActivityDeviceInfoBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // intent
    int tabIndex = getIntent().getIntExtra("tabIndex", 0);
    var deviceId = getIntent().getStringExtra("dataItemDeviceId");

    // 設定 theme color
    int themeColor = AppUtil.getThemeColor(context, tabIndex == 0);
    binding.deviceTitleTv.setTextColor(themeColor);
    binding.statusTitleTv.setTextColor(themeColor);

    // toolbar
    binding.header.titleTv.setText(R.string.CS_GD_DV_Header_Name);
    binding.header.backIv.setOnClickListener(view -> finish());
    binding.header.actionIv.setImageResource(R.drawable.notification);
    binding.header.actionIv.setOnClickListener(view -> startActivity(new Intent(context, NotificationActivity.class)));

    var colorStateList = AppUtil.getColorStateList(context, tabIndex == 0);
    binding.header.backIv.setImageTintList(colorStateList);
    binding.header.actionIv.setImageTintList(colorStateList);

    getDevice(deviceId);
  }

  private void getDevice(String id) {
    var progressDialog = SMethods.showProgressDialog(context);
    new Thread() {
      @Override
      public void run() {
        try {
          var deviceModel = ApiPost.getDevice(id);
          var deviceInfo = deviceModel.getDeviceInfo();
          runOnUiThread(() -> {
            binding.typeNameTv.setText(deviceModel.getTypeName());
            // When there is no device info, only the type name is filled; the return exits just
            // this UI lambda.
            if (deviceInfo == null)
              return;

            binding.osVerTv.setText(deviceInfo.getOsVersion());
            binding.envVerTv.setText(deviceInfo.getEnvVersion());
            binding.fwVerTv.setText(deviceInfo.getFwVersion());
            // Each row is shown on its own, together with its divider. A divider is hidden again
            // when the next row's value is empty. For example, with CPU and Memory set and all
            // storage values empty: line1 and line2 are turned on, then the empty internal storage
            // hides line2, leaving only line1 visible.
            if (!TextUtils.isEmpty(deviceInfo.getCpu())) {
              binding.status1Layout.setVisibility(View.VISIBLE);
              binding.statusTitle1Tv.setText("CPU");
              binding.status1Tv.setText(deviceInfo.getCpu());
              binding.statusLine1.setVisibility(View.VISIBLE);
              binding.statusLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(deviceInfo.getMemory())) {
              binding.status2Layout.setVisibility(View.VISIBLE);
              binding.statusTitle2Tv.setText("Memory");
              binding.status2Tv.setText(deviceInfo.getMemory());
              binding.statusLine2.setVisibility(View.VISIBLE);
              binding.statusLayout.setVisibility(View.VISIBLE);
            } else {
              binding.statusLine1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(deviceInfo.getStorageInternal())) {
              binding.status3Layout.setVisibility(View.VISIBLE);
              binding.statusTitle3Tv.setText("Storage_Internal");
              binding.status3Tv.setText(deviceInfo.getStorageInternal());
              binding.statusLine3.setVisibility(View.VISIBLE);
              binding.statusLayout.setVisibility(View.VISIBLE);
            } else {
              binding.statusLine2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(deviceInfo.getStorageSD())) {
              binding.status4Layout.setVisibility(View.VISIBLE);
              binding.statusTitle4Tv.setText("Storage_SD");
              binding.status4Tv.setText(deviceInfo.getStorageSD());
              binding.statusLine4.setVisibility(View.VISIBLE);
              binding.statusLayout.setVisibility(View.VISIBLE);
            } else {
              binding.statusLine3.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(deviceInfo.getStorageUsb())) {
              binding.status5Layout.setVisibility(View.VISIBLE);
              binding.statusTitle5Tv.setText("Storage_USB");
              binding.status5Tv.setText(deviceInfo.getStorageUsb());
              binding.statusLayout.setVisibility(View.VISIBLE);
            } else {
              binding.statusLine4.setVisibility(View.GONE);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
        } finally {
          // In finally, so the progress dialog is dismissed after both a successful fetch and an
          // error.
          runOnUiThread(progressDialog::dismissWithAnimation);
        }
      }
    }.start();
  }
}

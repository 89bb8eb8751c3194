/*
 * Lets the user submit a 26-character LID for the device whose id arrives in the launching intent.
 * The value can come from a live camera scan, from a code decoded in a picked photo, or from a
 * typed dialog. All three paths end in setLid; scans and photos first pass through decodeData,
 * which reads the "LID" field of a JSON payload. setLid checks the length, then on a background
 * thread posts the value, waits three seconds and queries the request status, reporting back on
 * the UI thread. The scanner preview is paused while an input is handled and resumed when an error
 * alert is dismissed.
 */
package com.zalnetia.iot.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SFileUtils;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAddDeviceScannerBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.ScannerViewFinder;
import com.bradero.scanner.ScannerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLidScannerActivity extends BaseActivity {
    /**
     * Builds the launch intent; the device id travels as the "deviceId" extra that onCreate reads
     * back into deviceId.
     */
    public static Intent getInstance(Context context, String deviceId) {
        Intent intent = new Intent(context, SetLidScannerActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * Copied from MainActivity's static flag when the activity is constructed, so later changes to
     * that flag are not seen here; it only picks the back-icon tint.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    private ActivityAddDeviceScannerBinding binding;
    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddDeviceScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        deviceId = getIntent().getStringExtra("deviceId");

        binding.header.titleTv.setText(R.string.remote_set_lid);

        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));

        binding.descTv.setText(R.string.choose_photo_lid_desc);
        binding.manualInputBt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Pausing before the dialog stops the scanner from delivering a code while the user types;
        // the preview resumes only if setLid rejects the input or the request fails.
        binding.manualInputBt.setOnClickListener(v -> {
            binding.scannerView.onPause();
            showSetLidDialog();
        });
        binding.scanPhotoTv.setOnClickListener(v -> requestExternalPermission());

        // Enables both decoding engines and both barcode and QR formats, so either kind of code in
        // the frame can be read.
        binding.scannerView.setShouldAdjustFocusArea(true);
        binding.scannerView.setViewFinder(new ScannerViewFinder(context));
        binding.scannerView.setEnableZBar(true);
        binding.scannerView.setEnableZXing(true);
        binding.scannerView.setEnableBarcode(true);
        binding.scannerView.setEnableQrcode(true);
        binding.scannerView.setCallback(result -> {
            // Only results of type 0 are handled, and any other type is ignored. The preview is
            // paused first so the same code is not handled again while the JSON is parsed or the
            // request runs.
            if (result.type == 0) {
                binding.scannerView.onPause();
                try {
                    decodeData(result.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SMethods.showAlert(context, getString(R.string.scan_content_failed), SweetAlertDialog.WARNING_TYPE, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        binding.scannerView.onResume();
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is requested on every resume, so the preview restarts after returning
        // from another screen, but only when the camera permission is granted.
        requestCameraPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.scannerView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result with request code 2222. The image is read from the
        // first ClipData item, and a missing item, URI or file path ends the handling with no
        // message.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            binding.scannerView.onPause();
            ClipData clipData = data.getClipData();
            if (clipData == null || clipData.getItemCount() == 0) return;
            Uri uri = clipData.getItemAt(0).getUri();
            if (uri == null) return;
            String path = SFileUtils.getPath(context, uri);
            if (path == null) return;
            // Glide loads the file into a Bitmap, and onResourceReady then runs the two-stage
            // decode below.
            Glide
                    .with(context)
                    .asBitmap()
                    .load(path)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            String photoData;
                            // First stage finds a code in the bitmap; a failure here means no
                            // readable code and shows the barcode-failed message.
                            try {
                                photoData = ScannerUtils.decodeCode(resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SMethods.showAlert(context, getString(R.string.scan_barcode_failed), SweetAlertDialog.WARNING_TYPE, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    binding.scannerView.onResume();
                                });
                                return;
                            }
                            // Second stage: the code was read, but its text must be JSON with an
                            // "LID" field. Any exception here shows the content-failed message,
                            // while the camera path catches only JSONException.
                            try {
                                decodeData(photoData);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SMethods.showAlert(context, getString(R.string.scan_content_failed), SweetAlertDialog.WARNING_TYPE, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    binding.scannerView.onResume();
                                });
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    private void requestCameraPermission() {
        requestPermission((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                binding.scannerView.onResume();
            }
        }, Manifest.permission.CAMERA);
    }

    private void requestExternalPermission() {
        // The requested permission depends on the running SDK: READ_MEDIA_IMAGES from API level
        // 33, READ_EXTERNAL_STORAGE below it. The picker opens only if that permission is granted.
        requestPermission((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                showChoosePhotoPicker();
            }
        }, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void showChoosePhotoPicker() {
        try {
            AppUtil.showChoosePhotoPicker(SetLidScannerActivity.this);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
        }
    }

    private void showSetLidDialog() {
        View view = View.inflate(context, R.layout.dialog_set_lid, null);
        EditText lidEt = view.findViewById(R.id.lidEt);

        new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    setLid(lidEt.getText().toString());
                })
                .show();
    }

    private void decodeData(String data) throws JSONException {
        // Expects a JSON object such as {"LID":"..."}; malformed text or a missing "LID" key
        // throws JSONException to the caller.
        JSONObject json = new JSONObject(data);
        setLid(json.getString("LID"));
    }

    private void setLid(String lid) {
        // A LID must be exactly 26 characters. For example, a 25-character value shows the rule
        // alert and resumes the preview without any network call.
        if (lid == null || lid.length() != 26) {
            SMethods.showAlert(context, getString(R.string.set_lid_rule), SweetAlertDialog.ERROR_TYPE, sweetAlertDialog -> {
                sweetAlertDialog.dismiss();
                binding.scannerView.onResume();
            });
            return;
        }
        // The progress dialog is created on the UI thread before the worker starts, and the
        // finally block dismisses it on every outcome.
        final SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network calls run off the UI thread. The set request returns a request id,
                    // and after a fixed three-second pause that id is used to fetch the status.
                    String requestId = ApiPost.setDeviceLid(deviceId, lid);
                    Thread.sleep(3000L);
                    int result = ApiPost.getDeviceLidStatus(requestId);
                    runOnUiThread(() -> {
                        // A positive status means success and finishes the activity when the alert
                        // is dismissed. Zero or negative codes are looked up in LID_ERROR_ID and
                        // fall back to raw text; for example, -2 with no entry shows "result: -2".
                        if (result > 0) {
                            SMethods.showAlert(context, getString(R.string.success), SweetAlertDialog.SUCCESS_TYPE, sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finish();
                            });
                        } else {
                            Integer resId = AppConstants.LID_ERROR_ID.get(result);
                            String msg = resId != null ? getString(resId) : "result: " + result;
                            SMethods.showAlert(context, msg, SweetAlertDialog.ERROR_TYPE, null);
                        }
                    });
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        binding.scannerView.onResume();
                    }));
                } finally {
                    // Posted from the worker after any result or error alert was posted, so the
                    // dismissal runs on the UI thread after it.
                    runOnUiThread(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

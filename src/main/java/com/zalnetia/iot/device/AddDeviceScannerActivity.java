/*
 * Scans a QR code or barcode with the camera, or decodes one from a chosen image, and returns its
 * JSON fields to the caller as result extras. The live preview is started from onResume once the
 * camera permission is granted, and it is paused in onPause or as soon as a result arrives.
 * decodeData parses the fields and finishes with RESULT_OK, while a decode or parse failure shows
 * a warning and resumes the preview when the warning is dismissed. Back and the header back button
 * finish with RESULT_CANCELED; the manual-input link finishes with RESULT_OK and no data.
 */
package com.zalnetia.iot.device;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SFileUtils;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAddDeviceScannerBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.view.ScannerViewFinder;
import com.bradero.scanner.ScannerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceScannerActivity extends BaseActivity {

    private ActivityAddDeviceScannerBinding binding;

    private final boolean isMonitor = MainActivity.isMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddDeviceScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.titleTv.setText(R.string.scan_item);
        binding.header.backIv.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));

        binding.descTv.setText(R.string.choose_photo_desc);
        binding.manualInputBt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        binding.manualInputBt.setOnClickListener(v -> {
            // RESULT_OK with no intent makes AddDeviceActivity keep its form open for manual
            // entry.
            setResult(Activity.RESULT_OK);
            finish();
        });
        binding.scanPhotoTv.setOnClickListener(v -> requestExternalPermission());

        //初始化二维码
        binding.scannerView.setShouldAdjustFocusArea(true);
        binding.scannerView.setViewFinder(new ScannerViewFinder(context));
        binding.scannerView.setEnableZBar(true);
        binding.scannerView.setEnableZXing(true);
        binding.scannerView.setEnableBarcode(true);
        binding.scannerView.setEnableQrcode(true);
        // Results whose type is not 0 are ignored. For type 0 the preview is paused before
        // decoding and resumed only from the failure alert.
        binding.scannerView.setCallback(result -> {
            if (result.type != 0) {
                return;
            }

            //关闭预览
            binding.scannerView.onPause();

            try {
                //解析二维码信息
                decodeData(result.data);
            } catch (JSONException e) {
                e.printStackTrace();

                SMethods.showAlert(context, getString(R.string.scan_content_failed),
                        SweetAlertDialog.WARNING_TYPE, dialog -> {
                            dialog.dismiss();
                            binding.scannerView.onResume();
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the photo picker or a permission dialog asks
        // again and restarts the preview when the permission is granted.
        requestCameraPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.scannerView.onPause();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED makes AddDeviceActivity close as well.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2222 with RESULT_OK is handled; other results leave the preview as it
        // was.
        if (requestCode != 2222) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        //关闭预览
        binding.scannerView.onPause();

        // Only the first ClipData item is used. With no ClipData, no URI or no resolvable file
        // path, the method returns without decoding.
        ClipData clipData = data.getClipData();
        if (clipData == null || clipData.getItemCount() == 0) {
            return;
        }

        Uri uri = clipData.getItemAt(0).getUri();
        if (uri == null) {
            return;
        }

        String path = SFileUtils.getPath(context, uri);
        if (path == null) {
            return;
        }

        // Glide loads the file into a Bitmap asynchronously, and onResourceReady then decodes it.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        String content;
                        // Image decoding and JSON parsing fail separately, each with its own
                        // warning; both resume the camera preview when the warning is dismissed.
                        try {
                            //解析二维码
                            content = ScannerUtils.decodeCode(resource);
                        } catch (Exception e) {
                            e.printStackTrace();

                            SMethods.showAlert(context, getString(R.string.scan_barcode_failed),
                                    SweetAlertDialog.WARNING_TYPE, dialog -> {
                                        dialog.dismiss();
                                        binding.scannerView.onResume();
                                    });
                            return;
                        }

                        try {
                            //解析二维码信息
                            decodeData(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SMethods.showAlert(context, getString(R.string.scan_content_failed),
                                    SweetAlertDialog.WARNING_TYPE, dialog -> {
                                        dialog.dismiss();
                                        binding.scannerView.onResume();
                                    });
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    private void requestCameraPermission() {
        requestPermission((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                binding.scannerView.onResume();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for reading images; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private void requestExternalPermission() {
        requestPermission((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                showChoosePhotoPicker();
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * If no app can handle the picker intent, the error message is shown instead of crashing.
     */
    private void showChoosePhotoPicker() {
        try {
            AppUtil.showChoosePhotoPicker(this);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null);
        }
    }

    /**
     * Expects a JSON object with ProductTypeID (int), ServicePassword and HWID; a missing or
     * wrongly typed key throws JSONException before any result is set. Example:
     * {"ProductTypeID":4,"ServicePassword":"pw","HWID":"A1"} returns productTypeId 4 with "pw" and
     * "A1" under the lower-case extra names that AddDeviceActivity reads.
     */
    private void decodeData(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int productTypeId = jsonObject.getInt("ProductTypeID");
        String servicePassword = jsonObject.getString("ServicePassword");
        String hardwareId = jsonObject.getString("HWID");

        Intent intent = new Intent();
        intent.putExtra("productTypeId", productTypeId);
        intent.putExtra("servicePassword", servicePassword);
        intent.putExtra("hwId", hardwareId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

package com.zalnetia.iot.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalnetia.iot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: sets context and isTablet, applies fixedLandscape, and wraps runtime
 * permission requests.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSION = 1001;

    protected Context context;
    protected boolean isTablet;
    /**
     * Set by a subclass before super.onCreate to lock the screen to landscape.
     */
    protected boolean fixedLandscape;

    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (fixedLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Calls back at once when every permission is already granted; otherwise asks the user and
     * calls back from onRequestPermissionsResult.
     */
    protected void requestPermission(PermissionCallback callback, String... permissions) {
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permission);
            } else {
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            callback.onResult(true, grantedList, deniedList);
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || permissionCallback == null) return;
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permissions[i]);
            } else {
                deniedList.add(permissions[i]);
            }
        }
        // An interrupted request returns empty arrays; that is not a grant.
        callback.onResult(permissions.length > 0 && deniedList.isEmpty(), grantedList, deniedList);
    }

    protected void startActivityResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}

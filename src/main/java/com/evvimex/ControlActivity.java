package com.evvimex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.core.os.HandlerCompat;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalrinia.vnc.constant.VncCode;
import com.jalrinia.vnc.model.VncConnectResponse;
import com.jalrinia.vnc.model.VncFrameListener;
import com.jalrinia.vnc.task.DeviceController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityControlBinding;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControlActivity extends BaseActivity {

    public static final String TAG = "ControlActivity";

    // 每50ms更新一次FBC
    private static final int UPDATE_FRAME_INTERVAL = 50;

    private ActivityControlBinding binding = null;

    private DeviceController controller = null;
    private String deviceId = null;
    private boolean isEditMode = true;
    /**
     * Connect, frame and pointer tasks can block. A cached pool keeps a slow connect from holding
     * up input or frames.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper());
    private boolean paused = false;

    /**
     * The extra keys must match those read in onCreate and initController.
     */
    public static Intent getInstance(Context thisContext, String deviceId, String did, String initString) {
        Intent intent = new Intent(thisContext, ControlActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("did", did);
        intent.putExtra("initString", initString);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fixedLandscape = true;
        super.onCreate(savedInstanceState);
        binding = ActivityControlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        deviceId = getIntent().getStringExtra("deviceId");
        initView();
        initController();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        postUpdateFrame();
        postCheckSession();
    }

    private void initView() {
        // Posted so zoomLayout has been laid out; before layout its width and height would still
        // be 0.
        binding.zoomLayout.post(() -> {
            binding.screenImage.setLayoutParams(new FrameLayout.LayoutParams(binding.zoomLayout.getWidth(), binding.zoomLayout.getHeight()));
        });

        binding.screenImage.setClickListener((x, y, buttonMask) -> {
            executor.execute(() -> {
                // Take a local copy because disconnectDevice may set the field to null on another
                // thread between the null check and the call.
                DeviceController controller = this.controller;
                if (controller == null) {
                    return;
                }
                controller.sendPointerEvent(x, y, buttonMask);
            });
        });

        binding.backIv.setOnClickListener(view -> finish());

        // Edit mode and zoom/pan are mutually exclusive. Taps reach the device only in edit mode,
        // and gestures move the view only outside it.
        binding.controlIv.setOnClickListener(view -> {
            isEditMode = !isEditMode;
            binding.controlIv.setImageResource(isEditMode ? R.drawable.control_zoom : R.drawable.control_edit);
            binding.screenImage.setEditMode(isEditMode);
            binding.zoomLayout.setFlingEnabled(!isEditMode);
            binding.zoomLayout.setZoomEnabled(!isEditMode);
            binding.zoomLayout.setScrollEnabled(!isEditMode);
        });
    }

    private void initController() {
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        String did = getIntent().getStringExtra("did");
        String initString = getIntent().getStringExtra("initString");
        controller = new DeviceController(did, initString);
        executor.execute(() -> {
            VncConnectResponse response = controller.connect();
            runOnUiThread(() -> {
                String err = null;
                // If both checks fail, the response message replaces the finishing message. Any
                // error is shown, then the activity closes.
                if (isFinishing()) {
                    err = "Activity isFinishing";
                }
                if (!VncConnectResponse.isSuccess(response)) {
                    err = response.getMessage();
                }
                dialog.dismiss();
                if (err != null) {
                    SMethods.showAlert(context, err, SweetAlertDialog.ERROR_TYPE, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    // The listener and status polling start only after a successful connect, so
                    // there is no controller state to watch before that.
                    listenDisconnect();
                    setP2pStatus(true);
                    pollingP2pStatus();
                }
            });
        });
    }


    private void listenDisconnect() {
        DeviceController controller = this.controller;
        if (controller == null) {
            return;
        }
        // A disconnect the client started is expected, so no alert or status update is sent for
        // it.
        controller.setDisconnectListener((deviceId, code) -> {
            if (code == VncCode.DISCONNECT_BY_CLIENT) {
                return;
            }
            setP2pStatus(false);
            runOnUiThread(() -> {
                Log.d(TAG, String.format("[listenDisconnect] disconnected device id: %s", deviceId));
                this.controller.setDisconnectListener(null);
                String err = code == VncCode.DISCONNECT_BY_REMOTE ? getString(R.string.iAccessDisconnected) : getString(R.string.deviceDisconnected);
                SMethods.showAlert(context, err, SweetAlertDialog.ERROR_TYPE, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                });
            });
        });
    }

    private void disconnectDevice() {
        DeviceController controller = this.controller;
        if (controller == null) {
            return;
        }
        // Clear the listener before disconnecting so our own disconnect never raises the
        // "disconnected" alert.
        controller.setDisconnectListener(null);
        this.controller.disconnect();
        this.controller = null;
        setP2pStatus(false);
    }

    /**
     * Each frame request schedules the next only after its result arrives, so at most one frame
     * fetch is in flight. A failed code still reschedules, so the loop survives a bad frame. A
     * pause or finish ends the chain, and onResume starts it again.
     */
    private final VncFrameListener frameListener = (code, bitmap) -> {
        Log.d(TAG, "[VncFrameListener] " + paused + " , " + code);
        if (isFinishing() || paused) {
            return;
        }
        if (VncCode.isSuccess(code)) {
            binding.screenImage.setBitmap(bitmap);
        }
        postUpdateFrame();
    };

    private void postUpdateFrame() {
        handler.postDelayed(() -> {
            if (paused) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            // Until the connection is up, this keeps re-polling every 50 ms without fetching
            // frames.
            if (!controller.connected()) {
                postUpdateFrame();
                return;
            }
            updateFrame();
        }, UPDATE_FRAME_INTERVAL);
    }


    private void updateFrame() {
        executor.execute(() -> {
            Log.d(TAG, "[updateFrame] start");
            DeviceController controller = this.controller;
            if (controller == null) {
                Log.d(TAG, "[updateFrame] controller is null");
                return;
            }
            controller.updateFrame(frameListener);
        });
    }

    /**
     * The session is checked every 2 seconds for as long as it stays valid. An invalid result or
     * an exception ends the loop until the next onResume.
     */
    private void postCheckSession() {
        // 延迟2秒后检查会话
        handler.postDelayed(() -> {
            if (paused) {
                Log.i(TAG, "[postCheckSession] paused");
                return;
            }
            if (isFinishing()) {
                Log.i(TAG, "[postCheckSession] finished");
                return;
            }
            checkSession();
        }, 2000);
    }

    private void checkSession() {
        executor.execute(() -> {
            DeviceController controller = this.controller;
            if (controller == null) {
                Log.w(TAG, "[checkSession] controller is null");
                return;
            }
            try {
                boolean isValid = controller.checkSession();
                if (!isValid) {
                    return;
                }
                setP2pStatus(true);
                postCheckSession();
            } catch (Exception e) {
                Log.e(TAG, "[checkSession] error: ", e);
            }
        });
    }

    /**
     * Every 5 seconds, while a controller exists, a valid session sends a null status. The loop
     * stops once the controller is cleared.
     */
    public void pollingP2pStatus() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    return;
                }
                if (controller.checkSession()) {
                    setP2pStatus(null);
                }

                handler.postDelayed(this, 5 * 1000);
            }
        }, 5 * 1000);
    }


    /**
     * The call may block, so it runs on a new thread each time. Failures are only printed and
     * never retried.
     */
    private void setP2pStatus(Boolean isConnected) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setP2pStatus(deviceId, isConnected, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}

/*
 * Shows the history of notification events fetched from the server. onCreate binds the layout and
 * header, then attaches a NotificationAdapter to the RecyclerView. It then calls getNotification,
 * which fetches the list on a background thread while a progress dialog is shown. The result, any
 * error alert and the dialog dismissal are each posted back to the UI thread.
 */
package com.zalnetia.iot.notification;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityNotificationBinding;
import com.zalnetia.iot.model.NotificationModel;
import com.zalnetia.iot.util.AppUtil;

import java.util.List;

/**
 * Activity 通知事件歷史資料
 */
public class NotificationActivity extends BaseActivity {
    private ActivityNotificationBinding binding;
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNotificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.titleTv.setText(R.string.NF_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, null));

        adapter = new NotificationAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);

        // The adapter must already be attached here, because the posted result callback writes
        // into it.
        getNotification();
    }

    private void getNotification() {
        SweetAlertDialog pDialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<NotificationModel> list = ApiPost.getNotification();
                    runOnUiThread(() -> {
                        // The empty label is shown only for an empty list. Otherwise it is hidden,
                        // so a later non-empty fetch clears it.
                        binding.emptyTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setList(list);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(), SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // This is posted from finally after the success or error Runnable, so the
                    // dialog closes after the list or alert appears in either case.
                    runOnUiThread(pDialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

/*
 * Shows the live history of one data item received over the shared SP2P connection. onCreate reads
 * the extras that getInstance puts in the intent, sets up the header, chart and list, shows a
 * progress dialog, and registers this activity for timeout, disconnect and message callbacks
 * before it connects. Each received batch is filtered to this item's name, added to
 * timeValueModels, sorted newest first, and pushed to the value text, list and trend chart on the
 * UI thread. A timeout or disconnect tears down the connection, reports status false, and closes
 * the screen after an alert. onDestroy removes the listeners again.
 */
package com.zalnetia.iot.iaccess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.AppConstants;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.SFunc.STrend;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityImDetailBinding;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.TimeValueModel;
import com.zalnetia.iot.util.AppUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.p2p.P2pReadModel;
import com.p2p.SP2P;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IARealtimeActivity extends BaseActivity implements SP2P.OnConnectTimeoutListener, SP2P.OnDisconnectedListener, SP2P.OnReceivedMsgListener {

    /**
     * A singleton shared beyond this activity, which is why onDestroy must unregister the
     * listeners.
     */
    private final SP2P p2p = SP2P.getInstance();
    /**
     * Collects values from every message for the life of the activity and is never cleared.
     */
    private final List<TimeValueModel> timeValueModels = new ArrayList<>();
    private ActivityImDetailBinding binding;
    private String deviceId;
    private String dataItemName;
    private String type;
    private Integer dotPosition;
    private DataItemModel dataItem;
    private SweetAlertDialog progressDialog;
    private IARealtimeAdapter adapter;
    private STrend sTrend;
    private boolean isShowChart;

    /**
     * Builds the intent that onCreate reads. The keys must match the getXxxExtra calls there.
     */
    public static Intent getInstance(Context context, String did, String initString, DataItemModel dataItemModel, long updateTime) {
        Intent intent = new Intent(context, IARealtimeActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("initString", initString);
        intent.putExtra("dataItemModel", dataItemModel);
        intent.putExtra("updateTime", updateTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        String did = intent.getStringExtra("did");
        String initString = intent.getStringExtra("initString");
        dataItem = (DataItemModel) intent.getSerializableExtra("dataItemModel");
        // Falls back to 0 if no updateTime was passed.
        long updateTime = intent.getLongExtra("updateTime", 0);

        // deviceId comes from the model and is used for status reports. The did extra is used only
        // to connect.
        deviceId = dataItem.getDeviceId();
        dataItemName = dataItem.getName();
        type = dataItem.getType();
        dotPosition = dataItem.getDotPosition();

        binding.header.titleTv.setText(R.string.P2P_RT_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, false));

        sTrend = new STrend(context, binding.chartView, R.color.colorGreen);
        // hasDecimalPoint is true when the type contains HEX or STRING in any case. Such values
        // are not plotted, so the chart stays hidden.
        boolean hasDecimalPoint = type.toUpperCase().contains("HEX") || type.toUpperCase().contains("STRING");
        isShowChart = !hasDecimalPoint;
        if (isShowChart) {
            binding.chartView.setVisibility(View.VISIBLE);
        }
        binding.timeSelectLayout.setVisibility(View.GONE);

        binding.nameTv.setText(dataItemName);
        IMGroupDetailActivity.setEditValue(binding.valueTv, type, dataItem.getValue(), dotPosition);
        binding.updateTimeTv.setText(String.format("%s : %s", getString(R.string.CS_GD_DI_Trend_Title_UpdateTime),
                AppConstants.FORMAT_DATE_TIME.format(updateTime)));

        adapter = new IARealtimeAdapter(type, dotPosition);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(new LRecyclerViewAdapter(adapter));
        // The list changes only through received messages, so pull-to-refresh and load-more are
        // turned off.
        binding.recyclerView.setPullRefreshEnabled(false);
        binding.recyclerView.setLoadMoreEnabled(false);

        // The dialog stays up until the first message, a timeout, a disconnect, or an
        // already-connected check closes it.
        progressDialog = SMethods.showProgressDialog(context);
        connectP2pService(did, initString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        p2p.removeOnConnectTimeoutListener(this);
        p2p.removeOnDisconnectedListener(this);
        p2p.removeOnReceivedMsgListener(this);
    }

    @Override
    public void onTimeout() {
        // The callback may arrive off the UI thread, so all view and dialog work is posted with
        // runOnUiThread.
        runOnUiThread(() -> {
            progressDialog.dismissWithAnimation();
            stopP2pService();
            String finishMsg = getString(R.string.P2P_DD_Err_WaitReplyTimeout);
            SMethods.showAlert(context, finishMsg, SweetAlertDialog.ERROR_TYPE, sDialog -> {
                sDialog.dismiss();
                finish();
            });
        });
    }

    @Override
    public void onDisconnected(int code) {
        runOnUiThread(() -> {
            progressDialog.dismissWithAnimation();
            stopP2pService();
            String finishMsg;
            // -12 and -99 each get their own message. Any other code gets the generic disconnected
            // message.
            if (code == -12) {
                finishMsg = getString(R.string.iAccessDisconnected);
            } else if (code == -99) {
                finishMsg = getString(R.string.P2P_DD_Err_StartP2PFailed);
            } else {
                finishMsg = getString(R.string.deviceDisconnected);
            }
            SMethods.showAlert(context, finishMsg, SweetAlertDialog.ERROR_TYPE, sDialog -> {
                sDialog.dismiss();
                finish();
            });
        });
    }

    @Override
    public void onReceiveMsg(List<P2pReadModel> p2pReadModels) {
        runOnUiThread(() -> {
            // The first message closes the dialog, and later messages find it already dismissed.
            if (progressDialog.isShowing()) {
                progressDialog.dismissWithAnimation();
            }
            if (p2pReadModels.isEmpty()) return;
            for (P2pReadModel p2pReadModel : p2pReadModels) {
                Map<String, List<Object>> data = p2pReadModel.getData();
                String ts = p2pReadModel.getTs();
                // Entries with no data or an empty timestamp are skipped. One timestamp applies to
                // every value in the entry.
                if (data == null || data.isEmpty() || ts.isEmpty()) continue;
                for (String dataItemName : data.keySet()) {
                    if (!this.dataItemName.equals(dataItemName)) continue;
                    List<Object> values = data.get(dataItemName);
                    if (values == null || values.isEmpty()) continue;
                    TimeValueModel timeValueModel = new TimeValueModel();
                    // Only the first value in the list is kept.
                    timeValueModel.setValue(values.get(0).toString());
                    try {
                        // The parsed milliseconds are stored as whole seconds, for example 12345
                        // ms becomes 12. If parsing fails, the time stays at the model's default
                        // and the entry is still added.
                        Date date = AppConstants.FORMAT_TIME_TS.parse(ts);
                        long time = date.getTime();
                        timeValueModel.setTime(time / 1000);
                    } catch (ParseException ignore) {
                    }
                    timeValueModels.add(timeValueModel);
                }
            }
            // Sorting newest first puts the latest value at index 0, which the header shows.
            Collections.sort(timeValueModels, (o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
            if (timeValueModels.isEmpty()) {
                binding.recyclerView.setVisibility(View.GONE);
                binding.noValueTv.setVisibility(View.VISIBLE);
            } else {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.noValueTv.setVisibility(View.GONE);
                TimeValueModel model = timeValueModels.get(0);
                IMGroupDetailActivity.setEditValue(binding.valueTv, type,
                        model.getValue(), dotPosition);
                // The same accumulated list is passed on every message, so the adapter and chart
                // always get the full history.
                adapter.setList(timeValueModels);
                updateTrend(timeValueModels);
            }
        });
    }

    private void updateTrend(List<TimeValueModel> valueList) {
        if (!isShowChart) return;
        try {
            String type = dataItem.getType();
            boolean isBool = type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("Bit");
            // Any exception from the chart update is printed and ignored, so a bad value does not
            // stop the list from updating.
            sTrend.UpdateTrend(valueList, isBool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setP2pStatus(Boolean status) {
        // The status post runs on its own thread, keeping the network call off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiPost.setP2pStatus(deviceId, status, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void connectP2pService(String did, String initString) {
        p2p.addOnConnectTimeoutListener(this);
        p2p.addOnDisconnectedListener(this);
        p2p.addOnReceivedMsgListener(this);
        // If the device is already connected, the registered listeners just wait for messages, and
        // no status is reported.
        if (p2p.isDeviceConnected()) {
            progressDialog.dismissWithAnimation();
            return;
        }
        // Connecting runs on a background thread, and the resulting connection state is reported
        // afterwards.
        new Thread(() -> {
            p2p.connect(initString, did, AppUtil.getRandomString(10));
            setP2pStatus(p2p.isDeviceConnected());
        }).start();
    }

    /**
     * Disconnects and always reports status false, whatever the connection state was.
     */
    public void stopP2pService() {
        if (p2p != null) {
            p2p.disconnect();
        }
        setP2pStatus(false);
    }
}

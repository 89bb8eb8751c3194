/*
 * Shows one device's details, using the DeviceID taken from the activity's intent JSON. While the
 * view is created, the header is tinted green or orange from colorType and the indicator is
 * hidden. Once the activity exists, an empty DeviceID shows a toast and goes back. Otherwise a
 * worker thread posts the token to /api/device/info/<DeviceID>, reads the device and device_info
 * objects, and posts the text and row visibility to the main thread. The isFetching flag is shared
 * by the UI thread and the worker and blocks a second request while one is running. Every attempt
 * ends by closing the progress dialog and clearing that flag.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TD;

import org.json.JSONObject;

public class FragmentCSGDDVInfo extends Fragment
{
    private CBMain Act;
    private SMethods SM;
    private TextView deviceTitleTv, statusTitleTv;
    private View statusLayout;

    private TextView typeNameTv, osVerTv, envVerTv, fwVerTv;

    private View status1Layout, status2Layout, status3Layout, status4Layout, status5Layout;
    private TextView statusTitle1Tv, statusTitle2Tv, statusTitle3Tv, statusTitle4Tv, statusTitle5Tv;
    private TextView status1Tv, status2Tv, status3Tv, status4Tv, status5Tv;
    private View statusLine1, statusLine2, statusLine3, statusLine4;

    // --- 防止重複請求 --- //
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.fragment_cs_gd_dv_info, container, false);
        Act = (CBMain) getActivity();
        SM = new SMethods(Act);

        // Must come before SetHeader, because SetHeader tints deviceTitleTv and statusTitleTv,
        // which are assigned here.
        FindViews(mView);
        SetHeader();
        SetIndicator();

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String DeviceID = SM.JSONStrGetter(Act.GetIntentJOB(),"DeviceID");
        // With an empty id no request is sent; the user sees a toast and is sent back to the
        // previous page.
        if (DeviceID.length() > 0) Get_ProjectInfo(DeviceID);
        else{
            SM.UIToast(R.string.CM_Error_LostInfo);
            Act.BackPrePage();
        }
    }

    private void SetHeader()
    {
        // A colorType of 1 selects the green back icon, notification icon and text color; any
        // other value selects the orange ones.
        int colorType = SM.JSONIntGetter(Act.GetIntentJOB(), "colorType");

        ((TextView)Act.findViewById(R.id.TV_AH_Topic)).setText(SM.IDStr(R.string.CS_GD_DV_Header_Name));

        ImageView mIMV_Back = Act.findViewById(R.id.IMV_AH_Left);
        mIMV_Back.setImageResource(colorType==1 ? R.drawable.icon_back_green : R.drawable.back_orange);
        mIMV_Back.setOnClickListener(v -> Act.BackPrePage());

        // The right header slot IMV_AH_Right2 is made visible and opens the notification page when
        // tapped.
        ImageView mIMV_Right1 = Act.findViewById(R.id.IMV_AH_Right2);
        mIMV_Right1.setImageResource(colorType==1 ? R.drawable.notification_green : R.drawable.notification_orange);
        mIMV_Right1.setVisibility(View.VISIBLE);
        mIMV_Right1.setOnClickListener(v -> Act.ChangePage(R.layout.fragment_notification));

        int color = getResources().getColor(colorType==1 ? R.color.colorGreen : R.color.colorOrangeText);
        deviceTitleTv.setTextColor(color);
        statusTitleTv.setTextColor(color);
    }

    private void SetIndicator()
    {
        LinearLayout LN_AH_Indicator = Act.findViewById(R.id.LN_AH_Indicator);
        // This page hides the activity's header indicator.
        LN_AH_Indicator.setVisibility(View.GONE);
    }

    private void FindViews(View v)
    {
        statusLayout = v.findViewById(R.id.statusLayout);

        deviceTitleTv = v.findViewById(R.id.deviceTitleTv);
        statusTitleTv = v.findViewById(R.id.statusTitleTv);

        typeNameTv = v.findViewById(R.id.typeNameTv);
        osVerTv = v.findViewById(R.id.osVerTv);
        envVerTv = v.findViewById(R.id.envVerTv);
        fwVerTv = v.findViewById(R.id.fwVerTv);

        status1Layout = v.findViewById(R.id.status1Layout);
        status2Layout = v.findViewById(R.id.status2Layout);
        status3Layout = v.findViewById(R.id.status3Layout);
        status4Layout = v.findViewById(R.id.status4Layout);
        status5Layout = v.findViewById(R.id.status5Layout);

        statusTitle1Tv = v.findViewById(R.id.statusTitle1Tv);
        statusTitle2Tv = v.findViewById(R.id.statusTitle2Tv);
        statusTitle3Tv = v.findViewById(R.id.statusTitle3Tv);
        statusTitle4Tv = v.findViewById(R.id.statusTitle4Tv);
        statusTitle5Tv = v.findViewById(R.id.statusTitle5Tv);

        status1Tv = v.findViewById(R.id.status1Tv);
        status2Tv = v.findViewById(R.id.status2Tv);
        status3Tv = v.findViewById(R.id.status3Tv);
        status4Tv = v.findViewById(R.id.status4Tv);
        status5Tv = v.findViewById(R.id.status5Tv);

        statusLine1 = v.findViewById(R.id.statusLine1);
        statusLine2 = v.findViewById(R.id.statusLine2);
        statusLine3 = v.findViewById(R.id.statusLine3);
        statusLine4 = v.findViewById(R.id.statusLine4);
    }

    private void Get_ProjectInfo(String DeviceID)
    {
        // ----- 防止重複請求 ----- //
        if (isFetching) {
            SM.UIToast(R.string.CM_Hint_isConnecting);
            return;
        }
        isFetching = true;
        // ---------------------------------------- //

        new Thread()
        {
            public void run()
            {
                try
                {
                    // ----- 準備傳送的資料 > JSON ----- //
                    JSONObject info = new JSONObject();
                    // The request body carries only the "token" field.
                    info.put("token", TD.GetTokenInfo(SM, "Token"));

                    // ----- 傳送並接收資料 > API = /api/device/info/:device_id ----- //
                    SM.SProgressDialog(true, R.string.CM_Hint_FetchingData);

                    // The id is appended to the path as is; for example DeviceID "abc" gives
                    // "/api/device/info/abc".
                    JSONObject resJOB = SM.SFetch("/api/device/info/" + DeviceID, info);
                    // When this check fails, no result code is handled and the page stays open;
                    // only the finally block runs.
                    if(SM.GetFetchResult(resJOB))
                    {
                        String resCode = SM.GetResCode(resJOB);
                        switch (resCode)
                        {
                            case "0": // 獲取設備資訊成功
                                JSONObject device = SM.JOBGetter(resJOB, "device", false);
                                JSONObject device_info = SM.JOBGetter(device, "device_info", false);

                                String type_name = SM.JSONStrGetter(device, "type_name");
                                String os_ver = SM.JSONStrGetter(device_info, "OS_Ver");
                                String env_ver = SM.JSONStrGetter(device_info, "Env_Ver");
                                String fw_ver = SM.JSONStrGetter(device_info, "FW_Ver");
                                String cpu = SM.JSONStrGetter(device_info, "CPU");
                                String memory = SM.JSONStrGetter(device_info, "Memory");
                                String storageInternal = SM.JSONStrGetter(device_info, "Storage_Internal");
                                String storageSD = SM.JSONStrGetter(device_info, "Storage_SD");
                                String storageUSB = SM.JSONStrGetter(device_info, "Storage_USB");

                                // sb gets one line per non-empty status value, and only its length
                                // is used, to decide whether statusLayout is shown. For example,
                                // if only memory is non-empty, sb is "Memory\n" (length 7) and the
                                // layout becomes visible.
                                StringBuilder sb = new StringBuilder();
                                if (!TextUtils.isEmpty(cpu)) {
                                    sb.append("CPU");
                                    sb.append("\n");
                                }
                                if (!TextUtils.isEmpty(memory)) {
                                    sb.append("Memory");
                                    sb.append("\n");
                                }
                                if (!TextUtils.isEmpty(storageInternal)) {
                                    sb.append("Storage_Internal");
                                    sb.append("\n");
                                }
                                if (!TextUtils.isEmpty(storageSD)) {
                                    sb.append("Storage_SD");
                                    sb.append("\n");
                                }
                                if (!TextUtils.isEmpty(storageUSB)) {
                                    sb.append("Storage_USB");
                                    sb.append("\n");
                                }
                                // View changes must run on the main thread, so they are posted
                                // through a Handler on the main looper. The lambda captures the
                                // parsed local strings.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (sb.length() > 0) {
                                        statusLayout.setVisibility(View.VISIBLE);
                                    }
                                    typeNameTv.setText(type_name);
                                    osVerTv.setText(os_ver);
                                    envVerTv.setText(env_ver);
                                    fwVerTv.setText(fw_ver);

                                    if(!android.text.TextUtils.isEmpty(cpu)) {
                                        status1Layout.setVisibility(View.VISIBLE);
                                        statusTitle1Tv.setText("CPU");
                                        status1Tv.setText(cpu);
                                        statusLine1.setVisibility(View.VISIBLE);
                                    }
                                    if(!android.text.TextUtils.isEmpty(memory)) {
                                        status2Layout.setVisibility(View.VISIBLE);
                                        statusTitle2Tv.setText("Memory");
                                        status2Tv.setText(memory);
                                        statusLine2.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        statusLine1.setVisibility(View.GONE);
                                    }

                                    if(!android.text.TextUtils.isEmpty(storageInternal)) {
                                        status3Layout.setVisibility(View.VISIBLE);
                                        statusTitle3Tv.setText("Storage_Internal");
                                        status3Tv.setText(storageInternal);
                                        statusLine3.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        statusLine2.setVisibility(View.GONE);
                                    }

                                    if(!android.text.TextUtils.isEmpty(storageSD)) {
                                        status4Layout.setVisibility(View.VISIBLE);
                                        statusTitle4Tv.setText("Storage_SD");
                                        status4Tv.setText(storageSD);
                                        statusLine4.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        statusLine3.setVisibility(View.GONE);
                                    }

                                    if(!android.text.TextUtils.isEmpty(storageUSB)) {
                                        status5Layout.setVisibility(View.VISIBLE);
                                        statusTitle5Tv.setText("Storage_USB");
                                        status5Tv.setText(storageUSB);
                                    }
                                    else {
                                        statusLine4.setVisibility(View.GONE);
                                    }
                                });
                                break;
                            case "3": // 項目不存在
                                SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                                break;
                            case "6": // 無效的權限
                                SM.SWToast(R.string.SRC_INVALID_PERMISSION);
                                break;
                            default:
                                // An unlisted code shows the generic unknown text, with the
                                // server's error_msg on the next line.
                                String error_msg = SM.JSONStrGetter(resJOB, "error_msg");
                                SM.SWToast(SM.IDStr(R.string.SRC_UNKNOWN)+"\n"+error_msg);
                                break;
                        }

                        // Any result code other than "0" leaves the page after its toast.
                        switch (resCode)
                        {
                            case "0": // 獲取成功
                                break;
                            default:
                                Act.BackPrePage();
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including one from building the request JSON, only shows a
                    // toast; the page is not left in this case.
                    SM.UIToast(R.string.CM_Error_PrepareData);
                }
                finally
                {
                    // 結束防止重複鎖定
                    SM.SProgressDialog();
                    // The flag is cleared in finally, so a failure or exception does not block
                    // later fetches. The activity's FrameShowHandlerB(true) is then posted to the
                    // main thread after a 200 ms delay.
                    isFetching = false;
                    // ----- 延遲 200 毫秒後執行 ----- //
                    new Handler(Looper.getMainLooper()).postDelayed(() -> Act.FrameShowHandlerB(true), 200);
                }
            }
        }.start();
    }
}

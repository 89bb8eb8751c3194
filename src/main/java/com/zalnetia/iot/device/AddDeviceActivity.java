/*
 * Shows the form for creating, editing or duplicating a device, fills it from intent extras, and
 * submits it to the server. The three static factories set a page type that onCreate reads to
 * prefill the fields and linked devices. onCreate then loads the product type list on a background
 * thread; that load fills the spinner, selects the stored type in edit and duplicate mode, locks
 * the spinner in those modes and, in add and duplicate mode, opens the scanner. The scan result
 * comes back through onActivityResult with request code 5555 and fills the hardware ID and
 * password. save checks the form and posts it off the UI thread, showing a progress dialog until
 * the call ends.
 */
package com.zalnetia.iot.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.api.ApiException;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.api.TokenExpireException;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAddDeviceBinding;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.zalnetia.iot.model.LinkedDeviceModel;
import com.zalnetia.iot.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity {

    private ActivityAddDeviceBinding binding;

    /**
     * Page-type values carried in the "pageType" extra; onCreate falls back to ADD when the extra
     * is missing.
     */
    private static final int ADD = 0;
    private static final int EDIT = 1;
    private static final int DUPLICATE = 2;

    /**
     * Read once when the activity object is created; it picks the tint colors and, in edit mode,
     * whether the set-LID button's visibility is changed.
     */
    private final boolean isMonitor = MainActivity.isMonitor;
    private int pageType;
    /**
     * -1 means no type yet; getProductTypePosition then finds no match and returns 0, the
     * placeholder row.
     */
    private int productTypeId = -1;
    private DeviceModel device;
    /**
     * Filled by getDeviceTypeList on its worker thread and null until then, which
     * getProductTypePosition handles by returning 0.
     */
    private List<DeviceTypeModel> deviceTypeModels;
    /**
     * Sent with every save; taken from the device in edit mode or from the extras in duplicate
     * mode, and not set in add mode.
     */
    private List<LinkedDeviceModel> linkedDevices;

    public static Intent getInstanceAdd(Context activity) {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra("pageType", ADD);
        return intent;
    }

    public static Intent getInstanceEdit(Context activity, DeviceModel model) {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra("pageType", EDIT);
        intent.putExtra("device", model);
        return intent;
    }

    /**
     * The list is wrapped in a new ArrayList because List itself is not Serializable, while
     * ArrayList can go through putExtra as a Serializable. No password is passed, so the password
     * field starts empty until a scan fills it.
     */
    public static Intent getInstanceDuplicate(Context activity, String name, int productTypeId,
                                              String hwId, String desc1,
                                              String desc2, String desc3,
                                              List<LinkedDeviceModel> linkedDevices) {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra("pageType", DUPLICATE);
        intent.putExtra("name", name);
        intent.putExtra("productTypeId", productTypeId);
        intent.putExtra("hwId", hwId);
        intent.putExtra("desc1", desc1);
        intent.putExtra("desc2", desc2);
        intent.putExtra("desc3", desc3);
        intent.putExtra("linkedDevices", new ArrayList<>(linkedDevices));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddDeviceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String name = null;
        String password = null;
        String hwId = null;
        String descr1 = null;
        String descr2 = null;
        String descr3 = null;
        Intent intent = getIntent();
        // A missing extra gives ADD, which leaves all local fields null and skips both prefill
        // branches below.
        pageType = intent.getIntExtra("pageType", ADD);
        switch (pageType) {
            case EDIT:
                //编辑
                device = (DeviceModel) intent.getSerializableExtra("device");

                // A device without type info keeps productTypeId at -1, so the later spinner
                // lookup finds nothing and shows the product-type warning.
                DeviceTypeModel typeModel = device.getTypeInfo();
                if (typeModel != null) {
                    productTypeId = typeModel.getId();

                    // The set-LID button's visibility is only changed here: outside monitor mode,
                    // and based on whether the type supports access.
                    if (!isMonitor) {
                        boolean lid = typeModel.getAccessSupport().isSupport();
                        binding.setLidBt.setVisibility(lid ? View.VISIBLE : View.GONE);
                    }
                }
                initDeviceStatusView(device.isConnected());

                name = device.getName();
                password = device.getPassword();
                hwId = device.getHwId();
                descr1 = device.getDesc1();
                descr2 = device.getDesc2();
                descr3 = device.getDesc3();

                linkedDevices = device.getLinkedDevices();
                initLinkedDevicesView(linkedDevices);
                break;
            case DUPLICATE:
                //复制
                //产品型号
                productTypeId = intent.getIntExtra("productTypeId", -1);
                name = intent.getStringExtra("name");
                hwId = intent.getStringExtra("hwId");
                descr1 = intent.getStringExtra("desc1");
                descr2 = intent.getStringExtra("desc2");
                descr3 = intent.getStringExtra("desc3");
                linkedDevices = (List<LinkedDeviceModel>) intent.getSerializableExtra("linkedDevices");
                initLinkedDevicesView(linkedDevices);
                break;
        }

        // ADD and EDIT get their own titles; every other value, which here means DUPLICATE, gets
        // the duplicate title.
        binding.header.titleTv.setText(pageType == ADD ? R.string.new_device
                : pageType == EDIT ? R.string.device_edit : R.string.device_duplicate);
        binding.header.backIv.setOnClickListener(v -> finish());

        binding.header.actionIv.setImageResource(R.drawable.ic_done);
        binding.header.actionIv.setOnClickListener(v -> save());

        binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));
        binding.header.actionIv.setImageTintList(AppUtil.getColorStateList(context, isMonitor));

        //用户头像初始化
        String userPhoto = MemberDataController.getMemberProfile().getImagePath();
        if (!TextUtils.isEmpty(userPhoto)) {
            AppUtil.loadUserPhoto(context, userPhoto, binding.userPhotoIv);
        }

        //本体信息初始化
        if (pageType == DUPLICATE) {
            // Duplicates get a "(Copy)" suffix, e.g. "Gate" becomes "Gate(Copy)"; a null name
            // would show as "null(Copy)".
            binding.nameEt.setText(String.format("%s(Copy)", name));
        } else {
            binding.nameEt.setText(name);
        }
        binding.passwordEt.setText(password);
        binding.hardwareIdEt.setText(hwId);
        binding.description1Et.setText(descr1);
        binding.description2Et.setText(descr2);
        binding.description3Et.setText(descr3);

        // Index 0 of the relative compound drawables is the start drawable, which is tinted with
        // the theme color.
        Drawable drawable = binding.scanTv.getCompoundDrawablesRelative()[0];
        drawable.setTint(AppUtil.getThemeColor(context, isMonitor));
        binding.scanTv.setOnClickListener(v -> requestCameraPermission());

        binding.setLidBt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        binding.setLidBt.setOnClickListener(v -> {
            // Checks run in order: offline, then no LID support, and only then is
            // SetLidScannerActivity opened with the device id.
            if (!device.isConnected()) {
                SMethods.showAlert(context, getString(R.string.P2P_GL_Hint_Offline),
                        SweetAlertDialog.WARNING_TYPE, null);
            } else if (!device.isSupportSetLid()) {
                SMethods.showAlert(context, getString(R.string.CM_Error_NotSupport),
                        SweetAlertDialog.WARNING_TYPE, null);
            } else {
                startActivity(SetLidScannerActivity.getInstance(context, device.getId()));
            }
        });

        // Called last, after every field is set, because its callback selects the spinner row and
        // may open the scanner.
        getDeviceTypeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5555 is the request code that requestCameraPermission uses to start the scanner. A
        // cancelled scan closes this screen too, while OK without data (the scanner's manual-input
        // path) keeps the form open for typing.
        if (requestCode == 5555) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }

                //扫码结果保存
                productTypeId = data.getIntExtra("productTypeId", -1);
                String password = data.getStringExtra("servicePassword");
                String hardwareId = data.getStringExtra("hwId");
                binding.hardwareIdEt.setText(hardwareId);
                binding.passwordEt.setText(password);

                // Spinner row for the scanned type, with row 0 the placeholder; 0 means the type
                // is unknown or the list has not loaded yet.
                int position = getProductTypePosition();
                //同步type
                if (pageType == EDIT || pageType == DUPLICATE) {
                    // In edit and duplicate mode the spinner is locked, so a scanned type that
                    // doesn't match the selected row shows a warning and closes the screen rather
                    // than switching the type.
                    if (binding.productTypeSp.getSelectedItemPosition() != position) {
                        SMethods.showAlert(context, getString(R.string.product_type_inconsistent),
                                SweetAlertDialog.WARNING_TYPE, dialog -> {
                                    dialog.dismiss();
                                    finish();
                                });
                    }
                } else {
                    // Add mode just moves the spinner to the scanned type; position 0 leaves it on
                    // the placeholder, which save then rejects.
                    binding.productTypeSp.setSelection(position);
                }
            }
        }
    }

    private void initDeviceStatusView(boolean connected) {
        if (connected) {
            binding.statusIv.setImageResource(R.drawable.ic_status_green);
            binding.statusTv.setText(R.string.online);
        } else {
            binding.statusIv.setImageResource(R.drawable.ic_status_red);
            binding.statusTv.setText(R.string.offline);
        }
    }

    private void initLinkedDevicesView(List<LinkedDeviceModel> linkedDevices) {
        // An empty list leaves the linked-devices section as the layout defines it; the list is
        // dereferenced, so callers must not pass null.
        if (linkedDevices.isEmpty()) {
            return;
        }

        binding.linkedDevicesLayout.setVisibility(View.VISIBLE);
        binding.linkedDevicesTitleTv.setTextColor(AppUtil.getThemeColor(context, isMonitor));

        binding.linkedDevicesRv.setLayoutManager(new LinearLayoutManager(context));

        LinkedDeviceAdapter adapter = new LinkedDeviceAdapter();
        binding.linkedDevicesRv.setAdapter(adapter);
        binding.linkedDevicesRv.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL));
        adapter.setList(linkedDevices);
    }

    /**
     * Maps productTypeId to a spinner row by scanning deviceTypeModels and returning i + 1, since
     * row 0 is the placeholder. Example: with type ids [3, 7, 9] and productTypeId 7, the match at
     * i = 1 returns 2; an id of 5, or a list that has not loaded, returns 0.
     */
    private int getProductTypePosition() {
        int position = 0;
        for (int i = 0; deviceTypeModels != null && i < deviceTypeModels.size(); i++) {
            DeviceTypeModel model = deviceTypeModels.get(i);
            if (productTypeId == model.getId()) {
                position = i + 1;
                break;
            }
        }

        return position;
    }

    /**
     * Checks the required fields in the order name, product type, password and hardware ID, and
     * stops at the first empty one by focusing it and showing a warning; the three descriptions
     * may be empty. The product type is sent as the selected row's text, not as its id.
     */
    private void save() {
        String name = binding.nameEt.getText().toString();
        String productType = (String) binding.productTypeSp.getSelectedItem();
        String password = binding.passwordEt.getText().toString();
        String hardwareId = binding.hardwareIdEt.getText().toString();
        String descr1 = binding.description1Et.getText().toString();
        String descr2 = binding.description2Et.getText().toString();
        String descr3 = binding.description3Et.getText().toString();
        if (name.isEmpty()) {
            binding.nameEt.requestFocus();
            SMethods.showAlert(context, getString(R.string.CM_Hint_NoEmpty),
                    SweetAlertDialog.WARNING_TYPE, null);
            return;
        }
        // getSelectedItem is null before the adapter is set, and the placeholder row's text also
        // counts as no choice.
        if (productType == null || productType.equals(getString(R.string.CM_Choose))) {
            binding.productTypeSp.requestFocus();
            SMethods.showAlert(context, getString(R.string.CM_Hint_NoEmpty),
                    SweetAlertDialog.WARNING_TYPE, null);
            return;
        }
        if (password.isEmpty()) {
            binding.passwordEt.requestFocus();
            SMethods.showAlert(context, getString(R.string.CM_Hint_NoEmpty),
                    SweetAlertDialog.WARNING_TYPE, null);
            return;
        }
        if (hardwareId.isEmpty()) {
            binding.hardwareIdEt.requestFocus();
            SMethods.showAlert(context, getString(R.string.CM_Hint_NoEmpty),
                    SweetAlertDialog.WARNING_TYPE, null);
            return;
        }

        // The dialog is dismissed in the finally block, so it closes after success or any failure.
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only edit mode sends the existing device id; add and duplicate send null, so
                    // a duplicate is saved as a new device.
                    ApiPost.addOrEditDevice(pageType == EDIT && device != null ? device.getId() : null,
                            name, productType, password, hardwareId,
                            descr1, descr2, descr3, linkedDevices);

                    // The success alert closes the screen only when the user dismisses it.
                    runOnUiThread(() -> SMethods.showAlert(context, getString(R.string.success),
                            SweetAlertDialog.SUCCESS_TYPE, dialog -> {
                                dialog.dismiss();
                                finish();
                            }));
                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();

                    String message = e.getMessage();
                    // Maps server error codes to localized messages. Codes not listed, and code 2
                    // with a property not listed, keep the exception's own message.
                    switch (e.getCode()) {
                        case 1:
                            message = getString(R.string.invalid_parameter);
                            break;
                        case 2:
                            switch (e.getProperty()) {
                                case "hwid":
                                    message = getString(R.string.duplicate_hwid);
                                    break;
                                case "未输入HWID":
                                    message = getString(R.string.undefined_hwid);
                                    break;
                                case "未輸入服務密碼":
                                    message = getString(R.string.invalid_service_password);
                                    break;
                                case "如果沒有輸入名稱":
                                    message = getString(R.string.invalid_name);
                                    break;
                                case "name":
                                    message = getString(R.string.duplicate_name);
                                    break;
                            }
                            break;
                        case 6:
                            message = getString(R.string.invalid_permission);
                            break;
                        case 10:
                            message = getString(R.string.over_limitation);
                            break;
                    }

                    // Effectively final copy, so the lambda below can capture the message that was
                    // reassigned in the switch.
                    String finalMessage = message;
                    runOnUiThread(() -> SMethods.showAlert(context, finalMessage,
                            SweetAlertDialog.ERROR_TYPE, null));
                } catch (Exception e) {
                    e.printStackTrace();

                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(),
                            SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    // Posted after any alert above, so the progress dialog closes behind the
                    // result alert.
                    runOnUiThread(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }

    /**
     * Asks only for the camera permission; when it is granted, the scanner starts with request
     * code 5555, and a denial does nothing.
     */
    private void requestCameraPermission() {
        requestPermission((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                Intent intent = new Intent(context, AddDeviceScannerActivity.class);
                startActivityResult(intent, 5555);
            }
        }, Manifest.permission.CAMERA);
    }

    private void getDeviceTypeList() {
        SweetAlertDialog dialog = SMethods.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network call on this worker thread; the spinner and dialogs are touched only
                    // inside runOnUiThread.
                    deviceTypeModels = ApiPost.getDeviceTypeList();

                    List<String> list = new ArrayList<>();
                    for (DeviceTypeModel model : deviceTypeModels) {
                        list.add(model.getName());
                    }
                    // Inserting the placeholder at index 0 shifts each type down one row, which
                    // matches the i + 1 in getProductTypePosition.
                    list.add(0, getString(R.string.CM_Choose));

                    runOnUiThread(() -> {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, list);
                        binding.productTypeSp.setAdapter(adapter);

                        //复制和编辑时需指定type
                        if (pageType == EDIT || pageType == DUPLICATE) {
                            int position = getProductTypePosition();
                            // Position 0 means the stored type is not in the server list. The
                            // spinner stays on the placeholder, and the return leaves the lambda,
                            // which skips locking the spinner and opening the scanner.
                            if (position == 0) {
                                binding.productTypeSp.setSelection(0);
                                SMethods.showAlert(context,
                                        getString(R.string.product_type_failed),
                                        SweetAlertDialog.WARNING_TYPE, null);
                                return;
                            }

                            binding.productTypeSp.setSelection(position);
                        }

                        //添加和复制时请求摄像头权限，扫码后同步type
                        switch (pageType) {
                            // Add mode leaves the spinner editable and opens the scanner right
                            // away; the scan result then sets the type.
                            case ADD:
                                requestCameraPermission();
                                break;
                            case EDIT:
                                //编辑时不能修改type
                                binding.productTypeSp.setEnabled(false);
                                break;
                            case DUPLICATE:
                                //复制时不能修改type
                                binding.productTypeSp.setEnabled(false);
                                requestCameraPermission();
                                break;
                        }
                    });

                } catch (TokenExpireException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                    runOnUiThread(() -> SMethods.showAlert(context, e.getMessage(),
                            SweetAlertDialog.ERROR_TYPE, null));
                } finally {
                    runOnUiThread(dialog::dismissWithAnimation);
                }
            }
        }.start();
    }
}

/*
 * Holds one device as parsed by Gson. The annotations map JSON keys onto fields, and fields
 * without one take their own names. Besides identity and description fields, it carries access and
 * monitor switches, raw status codes, capability flags, and nested info, log, type and
 * linked-device objects. Getters and setters read and write the fields directly, with no checks.
 * Java serialization of a device also writes the nested objects and lists it holds.
 */
package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceModel extends ComparatorDataModel {

    /**
     * Fields without an annotation, such as id, name and password, match JSON keys of the same
     * name.
     */
    private String id;
    @SerializedName("hwid")
    private String hwId;
    private String name;
    private String password;
    @SerializedName("ddLocation")
    private String location;
    /**
     * The forbidden and enabled flags are separate fields, and nothing in this class derives one
     * from the other.
     */
    @SerializedName("p2pforbidden")
    private boolean accessForbidden;//存取被管理员禁用
    @SerializedName("p2p_enabled")
    private boolean accessEnabled;//存取是否启用
    @SerializedName("cloud_forbidden")
    private boolean monitorForbidden;//监看被管理员禁用
    @SerializedName("cloud_enabled")
    private boolean monitorEnabled;//监看是否启用
    /**
     * Boxed, so it stays null when the key is absent, unlike the int and boolean fields, which
     * default to 0 and false. Unboxing a null from getLidStatus throws.
     */
    @SerializedName("lid_status")
    private Integer lidStatus;
    @SerializedName("type_name")
    private String typeName;
    private String desc1;
    private String desc2;
    private String desc3;
    /**
     * Status codes are kept as raw ints, and this class gives their values no meaning.
     */
    @SerializedName("cloud_status")
    private int cloudStatus;
    @SerializedName("p2p_status")
    private int p2pStatus;
    @SerializedName("image")
    private String imagePath;//设备图标
    /**
     * The JSON key lid_support_appmonitor lands in a field with a different Java name, so search
     * by the key when tracing server fields.
     */
    @SerializedName("lid_support_appmonitor")
    private boolean lidSupportDataItem;
    @SerializedName("lid_support_viewer")
    private boolean lidSupportViewer;
    @SerializedName("support_remote_set_lid")
    private boolean supportSetLid;//支援设定 lid
    @SerializedName("support_force_disconnect")
    private boolean supportDisconnect;//支援中断 lid
    /**
     * Gson builds the nested objects from their own keys and leaves them null when a key is
     * missing.
     */
    @SerializedName("p2plog")
    private P2pLogModel p2pLog;
    @SerializedName("device_info")
    private DeviceInfoModel deviceInfo;
    @SerializedName("type_info")
    private DeviceTypeModel typeInfo;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up in this
     * model.
     */
    @SerializedName("linked_devices")
    private List<LinkedDeviceModel> linkedDevices;
    /**
     * Neither field has an annotation, so Gson matches the keys connected and dataItemIdList;
     * otherwise they hold false and null until set.
     */
    private boolean connected;
    private List<String> dataItemIdList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Fills the abstract getName of the base model with the device name.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isMonitorForbidden() {
        return monitorForbidden;
    }

    public void setMonitorForbidden(boolean monitorForbidden) {
        this.monitorForbidden = monitorForbidden;
    }

    public boolean isAccessForbidden() {
        return accessForbidden;
    }

    public void setAccessForbidden(boolean accessForbidden) {
        this.accessForbidden = accessForbidden;
    }

    public boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    public void setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
    }

    public boolean isAccessEnabled() {
        return accessEnabled;
    }

    public void setAccessEnabled(boolean accessEnabled) {
        this.accessEnabled = accessEnabled;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public int getP2pStatus() {
        return p2pStatus;
    }

    public void setP2pStatus(int p2pStatus) {
        this.p2pStatus = p2pStatus;
    }

    public P2pLogModel getP2pLog() {
        return p2pLog;
    }

    public void setP2pLog(P2pLogModel p2pLog) {
        this.p2pLog = p2pLog;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns null when the status was never parsed or set.
     */
    public Integer getLidStatus() {
        return lidStatus;
    }

    public void setLidStatus(Integer lidStatus) {
        this.lidStatus = lidStatus;
    }

    public boolean isLidSupportViewer() {
        return lidSupportViewer;
    }

    public void setLidSupportViewer(boolean lidSupportViewer) {
        this.lidSupportViewer = lidSupportViewer;
    }

    public boolean isLidSupportDataItem() {
        return lidSupportDataItem;
    }

    public void setLidSupportDataItem(boolean lidSupportDataItem) {
        this.lidSupportDataItem = lidSupportDataItem;
    }

    public DeviceInfoModel getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoModel deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceTypeModel getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(DeviceTypeModel typeInfo) {
        this.typeInfo = typeInfo;
    }

    public List<LinkedDeviceModel> getLinkedDevices() {
        return linkedDevices;
    }

    public void setLinkedDevices(List<LinkedDeviceModel> linkedDevices) {
        this.linkedDevices = linkedDevices;
    }

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getDesc3() {
        return desc3;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    public boolean isSupportSetLid() {
        return supportSetLid;
    }

    public void setSupportSetLid(boolean supportSetLid) {
        this.supportSetLid = supportSetLid;
    }

    public boolean isSupportDisconnect() {
        return supportDisconnect;
    }

    public void setSupportDisconnect(boolean supportDisconnect) {
        this.supportDisconnect = supportDisconnect;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getDataItemIdList() {
        return dataItemIdList;
    }

    public void setDataItemIdList(List<String> dataItemIdList) {
        this.dataItemIdList = dataItemIdList;
    }
}

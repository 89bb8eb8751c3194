package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group ("groups" items). The id lists, the loaded models and the permission flags are filled in
 * by ApiPost after parsing. Serializable through its base class.
 */
public class GroupListModel extends ComparatorDataModel {

    private String id;
    private String name;
    @SerializedName("image")
    private String imagePath;
    /**
     * "lat lng" separated by one space, or ""/"disable"/"WrongFormat".
     */
    private String location;
    private boolean alert;
    @SerializedName("nlist")
    private List<GroupDeviceListModel> deviceList;
    /**
     * Ids of the users that get info permission; null when absent.
     */
    @SerializedName("access_device")
    private List<String> accessDevices;
    @SerializedName("users")
    private List<UserPermissionModel> userPermissions;

    private List<String> deviceIdList;
    private List<String> dataItemIdList;
    private List<DataItemModel> dataItemModels;
    private List<DeviceModel> deviceModels;
    private boolean infoPermission;
    private boolean dataItemPermission;
    private boolean editPermission;
    private boolean viewerPermission;
    private boolean maintainPermission;

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLocation() {
        return location;
    }

    public boolean isAlert() {
        return alert;
    }

    public List<GroupDeviceListModel> getDeviceList() {
        return deviceList;
    }

    public List<String> getAccessDevices() {
        return accessDevices;
    }

    public List<UserPermissionModel> getUserPermissions() {
        return userPermissions;
    }

    public List<String> getDeviceIdList() {
        return deviceIdList;
    }

    public void setDeviceIdList(List<String> deviceIdList) {
        this.deviceIdList = deviceIdList;
    }

    public List<String> getDataItemIdList() {
        return dataItemIdList;
    }

    public void setDataItemIdList(List<String> dataItemIdList) {
        this.dataItemIdList = dataItemIdList;
    }

    public List<DataItemModel> getDataItemModels() {
        return dataItemModels;
    }

    public void setDataItemModels(List<DataItemModel> dataItemModels) {
        this.dataItemModels = dataItemModels;
    }

    public List<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public void setDeviceModels(List<DeviceModel> deviceModels) {
        this.deviceModels = deviceModels;
    }

    public boolean isInfoPermission() {
        return infoPermission;
    }

    public void setInfoPermission(boolean infoPermission) {
        this.infoPermission = infoPermission;
    }

    public boolean isDataItemPermission() {
        return dataItemPermission;
    }

    public void setDataItemPermission(boolean dataItemPermission) {
        this.dataItemPermission = dataItemPermission;
    }

    public boolean isEditPermission() {
        return editPermission;
    }

    public void setEditPermission(boolean editPermission) {
        this.editPermission = editPermission;
    }

    public boolean isViewerPermission() {
        return viewerPermission;
    }

    public void setViewerPermission(boolean viewerPermission) {
        this.viewerPermission = viewerPermission;
    }

    public boolean isMaintainPermission() {
        return maintainPermission;
    }

    public void setMaintainPermission(boolean maintainPermission) {
        this.maintainPermission = maintainPermission;
    }
}

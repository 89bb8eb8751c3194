/*
 * Wraps the app's HTTP JSON API in static, blocking methods. Each network method builds a JSON
 * body, usually carrying the session token from MemberDataController, and POSTs it to a path under
 * App.MainUrl with a shared OkHttp client. It then passes the reply to checkResponse, which turns
 * a nonzero errorcode into an exception and returns the parsed object, from which the method maps
 * Gson models or picks out values. The group loaders chain calls: getGroupLists fetches groups and
 * works out the member's permission flags. Then getGroupAndDataItemList or getGroupAndDeviceList
 * gathers distinct ids, fetches those items in one batch request and attaches them to each group.
 * Several result lists are put in name order by ComparatorData.
 */
package com.zalnetia.iot.api;

import android.content.Context;

import com.zalnetia.iot.MemberDataController;
import com.zalnetia.iot.R;
import com.zalnetia.iot.base.App;
import com.zalnetia.iot.eventbus.KickOutEvent;
import com.zalnetia.iot.model.AlarmMessageModel;
import com.zalnetia.iot.model.AnnouncementModel;
import com.zalnetia.iot.model.ComparatorDataModel;
import com.zalnetia.iot.model.DataItemModel;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.DeviceTypeModel;
import com.zalnetia.iot.model.GroupDeviceListModel;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.model.HistoryChartModel;
import com.zalnetia.iot.model.HistoryModel;
import com.zalnetia.iot.model.LinkedDeviceModel;
import com.zalnetia.iot.model.LoginProfileModel;
import com.zalnetia.iot.model.NotificationModel;
import com.zalnetia.iot.model.P2pInfoModel;
import com.zalnetia.iot.model.P2pLogModel;
import com.zalnetia.iot.model.PageModel;
import com.zalnetia.iot.model.ProjectListModel;
import com.zalnetia.iot.model.TimeValueModel;
import com.zalnetia.iot.model.UserInfoModel;
import com.zalnetia.iot.model.UserPermissionModel;
import com.zalnetia.iot.util.StringParserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no mutable state is kept between calls; because execute() blocks, the
 * network methods must run off Android's main thread, where network access is refused.
 */
public class ApiPost {
    /**
     * Content type for every request body built here; the charset makes OkHttp encode the JSON
     * text as UTF-8.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Page size sent as count by getDetailHistory; getDetailHistorySampling sends the same number
     * as a literal max instead of using this constant.
     */
    private static final int LOAD_DATA_COUNT = 100;
    /**
     * Client for all calls except getDeviceLidStatus; callTimeout bounds the whole call, from
     * connecting to reading the body, at 15 seconds, after which the call fails with an
     * IOException.
     */
    private static final OkHttpClient CLIENT =
            new OkHttpClient.Builder().callTimeout(15000, TimeUnit.MILLISECONDS).build();
    /**
     * Shorter client used only by getDeviceLidStatus, so each of those calls fails after 5 seconds
     * rather than 15.
     */
    private static final OkHttpClient CLIENT_TIMEOUT_5 =
            new OkHttpClient.Builder().callTimeout(5000, TimeUnit.MILLISECONDS).build();

    /**
     * Unlike most calls here it sends no session token, and it maps the whole reply object, not a
     * nested key, onto LoginProfileModel.
     */
    public static LoginProfileModel login(String project, String email, String pwd, String fcmToken) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("project", project);
        jsonBody.put("email", email);
        jsonBody.put("password", pwd);
        jsonBody.put("fcm_token", fcmToken);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/auth/login")
                .post(body)
                .build();
        // execute() blocks until the reply arrives or the timeout hits; network failures reach the
        // caller as IOException, server-side errors as exceptions from checkResponse.
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        return getGson().fromJson(jsonObject.toString(), LoginProfileModel.class);
    }

    /**
     * Posts the current token to the logout path; the reply is only checked and logged, so failure
     * shows up solely as a thrown exception.
     */
    public static void logout() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/auth/logout")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Like login, it names the account by project and email and sends no token.
     */
    public static void forgotPwd(String project, String email) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("project", project);
        jsonBody.put("email", email);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/auth/forgetPwd")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Fetches unread announcements and flattens them, keeping for each announcement only the
     * entries in data whose language equals the argument exactly, one AnnouncementModel per match
     * carrying the parent id. An announcement with no matching entry is left out, and two matches
     * give two models with the same id. The language is not sent to the server; the filtering
     * happens here.
     */
    public static List<AnnouncementModel> getAnnouncement(String language) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/notification/announcement/unread")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        List<AnnouncementModel> list = new ArrayList<>();
        JSONArray announcementsArray = jsonObject.getJSONArray("announcements");
        for (int i = 0; i < announcementsArray.length(); i++) {
            JSONObject announcementRoot = announcementsArray.getJSONObject(i);
            // optString yields an empty id when it is absent, while a missing data, language,
            // title or content field throws JSONException and aborts the whole list.
            String id = announcementRoot.optString("id");
            JSONArray dataArray = announcementRoot.getJSONArray("data");
            for (int j = 0; j < dataArray.length(); j++) {
                JSONObject dataRoot = dataArray.getJSONObject(j);
                if (dataRoot.getString("language").equals(language)) {
                    String title = dataRoot.getString("title");
                    String content = dataRoot.getString("content");
                    list.add(new AnnouncementModel(id, title, content));
                }
            }
        }
        return list;
    }

    /**
     * The id goes both into the path and into the body.
     */
    public static void setAnnouncementRead(String id) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("id", id);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/notification/announcement/markRead/" + id)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    public static List<ProjectListModel> getProjectList() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/project/list")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        // The anonymous TypeToken subclass keeps the generic List element type at runtime, so Gson
        // builds ProjectListModel objects rather than maps; the list is returned in server order,
        // unsorted.
        Type type = new TypeToken<List<ProjectListModel>>() {
        }.getType();
        return getGson().fromJson(jsonObject.getJSONArray("projects").toString(), type);
    }

    /**
     * The user id selects the user in the path; only the reply's user object is mapped.
     */
    public static UserInfoModel getUserInfo(String userId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/user/info/" + userId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        return getGson().fromJson(jsonObject.getJSONObject("user").toString(), UserInfoModel.class);
    }

    /**
     * The id travels only in the path and the body carries the three editable fields;
     * JSONObject.put removes a key whose value is null, so a null field is left out rather than
     * sent as JSON null.
     */
    public static void setUserInfo(String userId, String name, String nickname, String phone) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("name", name);
        jsonBody.put("nickname", nickname);
        jsonBody.put("phone", phone);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/user/update/" + userId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Stores the language on the server for the current token; only the error check matters to the
     * caller.
     */
    public static void setLanguage(String language) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("language", language);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/auth/setLanguage")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Only the new password is sent; the token decides whose password changes.
     */
    public static void changePwd(String pwd) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("password", pwd);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/auth/changePwd")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Device types come back in server order, unsorted.
     */
    public static List<DeviceTypeModel> getDeviceTypeList() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/devicetype/list")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<DeviceTypeModel>>() {
        }.getType();
        return getGson().fromJson(jsonObject.getJSONArray("types").toString(), type);
    }

    /**
     * Loads the project's groups of the given type, sorts them by name, then sets derived fields
     * the two loaders below rely on: flat device and data item id lists, and the signed-in
     * member's permission flags.
     */
    public static List<GroupListModel> getGroupLists(String project, String groupType) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("type", groupType);
        jsonBody.put("project", project);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/group/list")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<GroupListModel>>() {
        }.getType();
        List<GroupListModel> groupLists = getGson().fromJson(jsonObject.getJSONArray("groups").toString(), type);
        Collections.sort(groupLists, new ComparatorData());

        // Set device list (string) and data item list (string)
        for (GroupListModel group : groupLists) {
            // The flat lists follow deviceList order and data item ids are appended device by
            // device, so an id shared by two devices appears twice; the two loaders below drop
            // repeats when building their requests.
            List<String> deviceIds = new ArrayList<>();
            List<String> dataItemIds = new ArrayList<>();
            for (GroupDeviceListModel groupDevice : group.getDeviceList()) {
                deviceIds.add(groupDevice.getDeviceId());
                dataItemIds.addAll(groupDevice.getDataItems());
            }
            group.setDeviceIdList(deviceIds);
            group.setDataItemIdList(dataItemIds);
        }

        // Set permission
        String memberId = MemberDataController.getMemberProfile().getUserId();
        // Flags are computed per group against the member's user id; for an admin every flag is
        // set regardless of the group's own lists.
        for (GroupListModel group : groupLists) {
            boolean isPermitted = true;
            // Non-admins get info permission only when their id appears in accessDevices; a null
            // list leaves it false.
            if (!MemberDataController.isUserAdmin()) {
                isPermitted = false;
                List<String> accessDevices = group.getAccessDevices();
                if (accessDevices != null) {
                    for (String accessId : accessDevices) {
                        if (accessId.equals(memberId)) {
                            isPermitted = true;
                            break;
                        }
                    }
                }
            }
            group.setInfoPermission(isPermitted);

            // Flags come from the member's entry in userPermissions: RONLY or RW sets the data
            // item flag, only RW sets the edit flag, and viewer and maintain copy the entry's
            // booleans. Example: an entry with RONLY and viewer true gives data item true, edit
            // false, viewer true, maintain false. A member with no entry keeps all four false.
            boolean isRWPermitted = false;
            boolean isRPermitted = false;
            boolean isViewerPermitted = false;
            boolean isMaintainPermitted = false;
            List<UserPermissionModel> userPermissions = group.getUserPermissions();
            if (!MemberDataController.isUserAdmin()) {
                for (UserPermissionModel userPermission : userPermissions) {
                    String userId = userPermission.getId();
                    String permission = userPermission.getPermission();
                    // memberId is on the left, so an entry with a null id simply fails to match;
                    // the break means only the first matching entry counts.
                    if (memberId.equals(userId)) {
                        isRWPermitted = permission.equals("RONLY") || permission.equals("RW");
                        isRPermitted = permission.equals("RW");
                        isViewerPermitted = userPermission.isViewer();
                        isMaintainPermitted = userPermission.isMaintain();
                        break;
                    }
                }
            } else {
                isRWPermitted = true;
                isRPermitted = true;
                isViewerPermitted = true;
                isMaintainPermitted = true;
            }
            group.setDataItemPermission(isRWPermitted);
            group.setEditPermission(isRPermitted);
            group.setViewerPermission(isViewerPermitted);
            group.setMaintainPermission(isMaintainPermitted);
        }
        return groupLists;
    }

    /**
     * Builds data item groups in three steps: load groups of type dataitem, fetch every distinct
     * referenced data item in one listByIds call, then give each group the models for its own ids.
     * Unlike getGroupAndDeviceList, groups lacking every permission are kept.
     */
    public static List<GroupListModel> getGroupAndDataItemList(String project) throws Exception {
        // Load group list first
        List<GroupListModel> groupLists = getGroupLists(project, "dataitem");

        // Make the ID array and remove duplicate element
        ArrayList<String> ids = new ArrayList<>();
        // Empty ids are skipped and each id is kept once, in first-seen order. Example: groups
        // holding [a, b] and [b, an empty id, c] yield the request list [a, b, c].
        for (GroupListModel group : groupLists) {
            List<String> dataItemIds = group.getDataItemIdList();
            for (String newId : dataItemIds) {
                if (!newId.isEmpty() && !ids.contains(newId)) {
                    ids.add(newId);
                }
            }
        }

        // Load data item
        List<DataItemModel> dataItems = getDataItem(ids);
        // If the server returns two items with the same id, the later one replaces the earlier in
        // this map.
        Map<String, DataItemModel> dataItemMap = new HashMap<>();
        for (DataItemModel dataItem : dataItems) {
            dataItemMap.put(dataItem.getId(), dataItem);
        }

        // Fill data
        for (GroupListModel group : groupLists) {
            // Each group's models follow its own id order, not the name order from getDataItem,
            // and ids the server did not return are skipped. Groups that reference the same item
            // share one DataItemModel instance here, unlike the per-group device copies below.
            List<String> dataItemIds = group.getDataItemIdList();
            List<DataItemModel> groupDataItems = new ArrayList<>();
            for (String dataItemId : dataItemIds) {
                DataItemModel dataItem = dataItemMap.get(dataItemId);
                if (dataItem != null) {
                    groupDataItems.add(dataItem);
                }
            }
            group.setDataItemModels(groupDataItems);
        }
        return groupLists;
    }

    /**
     * Builds device groups the same way for type device, but first drops groups where the member
     * holds none of the four permission flags, and gives each group its own device copies carrying
     * that group's data item ids.
     */
    public static List<GroupListModel> getGroupAndDeviceList(String project) throws Exception {
        // Load group list first
        List<GroupListModel> groupLists = getGroupLists(project, "device");

        // Drop groups without any permission
        for (int i = groupLists.size() - 1; i >= 0; --i) {
            // The loop runs from the end, so remove(i) only shifts entries that were already
            // visited.
            GroupListModel group = groupLists.get(i);
            if (!group.isDataItemPermission() && !group.isEditPermission() && !group.isViewerPermission() && !group.isMaintainPermission()) {
                groupLists.remove(i);
            }
        }

        // Make the ID array and remove duplicate element
        ArrayList<String> ids = new ArrayList<>();
        // Ids are collected after the permission filter, so devices that appear only in dropped
        // groups are never requested.
        for (GroupListModel group : groupLists) {
            List<String> deviceIds = group.getDeviceIdList();
            for (String newId : deviceIds) {
                if (!newId.isEmpty() && !ids.contains(newId)) {
                    ids.add(newId);
                }
            }
        }

        // Load device
        List<DeviceModel> devices = getDevice(ids);
        Map<String, DeviceModel> deviceMap = new HashMap<>();
        for (DeviceModel device : devices) {
            deviceMap.put(device.getId(), device);
        }

        // Fill data
        for (GroupListModel group : groupLists) {
            List<GroupDeviceListModel> groupDeviceList = group.getDeviceList();
            List<String> deviceIds = group.getDeviceIdList();
            List<DeviceModel> groupDevices = new ArrayList<>();
            for (String deviceId : deviceIds) {
                // Each group gets its own copy of the DeviceModel from this map, so
                // setDataItemIdList below sets only this group's data item ids on it.
                DeviceModel device = deviceMap.get(deviceId);
                if (device != null) {
                    device = getGson().fromJson(getGson().toJson(device), DeviceModel.class);
                    // The loop does not stop at a match, so if deviceList lists the same device
                    // twice, the later entry's data items win.
                    for (GroupDeviceListModel groupDevice : groupDeviceList) {
                        if (deviceId.equals(groupDevice.getDeviceId())) {
                            device.setDataItemIdList(groupDevice.getDataItems());
                        }
                    }
                    groupDevices.add(device);
                }
            }
            // Devices inside each group end up in name order, whereas data item groups keep their
            // id order.
            Collections.sort(groupDevices, new ComparatorData());
            group.setDeviceModels(groupDevices);
        }
        return groupLists;
    }

    /**
     * Fetches many data items in one request and returns them in name order; the ids are sent as
     * given, with no dropping of repeats here.
     */
    public static List<DataItemModel> getDataItem(List<String> ids) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("ids", new JSONArray(ids));
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/dataitem/listByIds")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<DataItemModel>>() {
        }.getType();
        List<DataItemModel> dataItems = getGson().fromJson(jsonObject.getJSONArray("dataitems").toString(), type);
        Collections.sort(dataItems, new ComparatorData());
        return dataItems;
    }

    /**
     * Lists every device visible to the token, sorted by name; no project or id filter is sent.
     */
    public static List<DeviceModel> getDeviceList() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/list")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<DeviceModel>>() {
        }.getType();
        List<DeviceModel> devices = getGson().fromJson(jsonObject.getJSONArray("devices").toString(), type);
        Collections.sort(devices, new ComparatorData());
        return devices;
    }

    /**
     * Batch form of getDevice(String): the reply's devices array is mapped and sorted by name
     * before returning.
     */
    public static List<DeviceModel> getDevice(List<String> ids) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("ids", new JSONArray(ids));
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/listByIds")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<DeviceModel>>() {
        }.getType();
        List<DeviceModel> devices = getGson().fromJson(jsonObject.getJSONArray("devices").toString(), type);
        Collections.sort(devices, new ComparatorData());
        return devices;
    }

    /**
     * Reads one device through the info path; the device object is mapped with no sorting or
     * permission work.
     */
    public static DeviceModel getDevice(String deviceId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/info/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        return getGson().fromJson(jsonObject.getJSONObject("device").toString(), DeviceModel.class);
    }

    /**
     * Requests P2P details for a device and returns them only when p2pStatus is 2. Every other
     * status becomes an Exception whose message is a localized string read through context: -1, 0
     * and 3 have their own resources, while 1 and any unlisted value share P2P_GL_Hint_Offline.
     */
    public static P2pInfoModel getP2pInfo(Context context, String deviceId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/p2p/request/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        P2pInfoModel p2pInfo = getGson().fromJson(jsonObject.toString(), P2pInfoModel.class);
        switch (p2pInfo.getP2pStatus()) {
            case -1:
                throw new Exception(context.getString(R.string.P2P_GL_Hint_NoSupport));
            case 0:
                throw new Exception(context.getString(R.string.not_activated));
            case 2:
                break;
            case 3:
                throw new Exception(context.getString(R.string.P2P_GL_Hint_Using));
            case 1:
            default:
                throw new Exception(context.getString(R.string.P2P_GL_Hint_Offline));
        }
        return p2pInfo;
    }

    /**
     * Fetches the data items the device reports through the p2p path, keeps only those whose id is
     * in dataItemIds, and sorts the rest by name; the filter list itself is not sent.
     */
    public static List<DataItemModel> getP2pDataItem(String deviceId, List<String> dataItemIds) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/dataitem/p2p/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<DataItemModel>>() {
        }.getType();
        List<DataItemModel> p2pDataItems = getGson().fromJson(jsonObject.getJSONArray("dataitems").toString(), type);

        // Remove data items that aren't in the given list
        for (int i = p2pDataItems.size() - 1; i >= 0; --i) {
            DataItemModel dataItem = p2pDataItems.get(i);
            // Membership uses List.contains, so ids must match exactly; walking backwards lets
            // remove(i) run without skipping the item that slides into index i.
            if (!dataItemIds.contains(dataItem.getId())) {
                p2pDataItems.remove(i);
            }
        }
        Collections.sort(p2pDataItems, new ComparatorData());
        return p2pDataItems;
    }

    /**
     * isForeground acts as three-valued: true sends status 1, false sends 2 and null sends 3.
     * mobileTime is sent under the key type.
     */
    public static void setP2pStatus(String deviceId, Boolean isForeground, int mobileTime) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", deviceId);
        int status = 3;
        if (isForeground != null) {
            status = isForeground ? 1 : 2;
        }
        jsonBody.put("status", status);
        jsonBody.put("type", mobileTime);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/p2p/use/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Posts to the p2p disconnect path for the device, repeating the device id in the body.
     */
    public static void setP2pDisconnect(String deviceId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", deviceId);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/p2p/disconnect/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Reads one data item by id, mapping the reply's dataitem object.
     */
    public static DataItemModel getDataItemInfo(String id) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/dataitem/info/" + id)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        return getGson().fromJson(jsonObject.getJSONObject("dataitem").toString(), DataItemModel.class);
    }

    /**
     * Writes a value to a data item; putValueObjectToJson first converts the value to the JSON
     * type its dataType implies, so a numeric string is sent as a number.
     */
    public static void setDataItemInfo(String id, String dataType, Object value) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        putValueObjectToJson(jsonBody, dataType, value);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/dataitem/setValue/" + id)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Creates a device when id is null and updates it otherwise, choosing the path from id. Since
     * JSONObject.put drops null values, a null device_id or any other null field is left out of
     * the body.
     */
    public static void addOrEditDevice(String id, String name, String deviceType, String password,
                                       String hwid, String desc1, String desc2, String desc3,
                                       List<LinkedDeviceModel> linkedDevices)
            throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", id);
        jsonBody.put("name", name);
        jsonBody.put("type_name", deviceType);
        jsonBody.put("password", password);
        jsonBody.put("hwid", hwid);
        jsonBody.put("desc1", desc1);
        jsonBody.put("desc2", desc2);
        jsonBody.put("desc3", desc3);
        // Each linked device is serialized with Gson and reparsed as a JSONObject so it nests as
        // an object rather than a quoted string; a null list still sends an empty linked_devices
        // array.
        JSONArray linkedDeviceArray = new JSONArray();
        if (linkedDevices != null) {
            for (LinkedDeviceModel linkedDevice : linkedDevices) {
                JSONObject jsonObject = new JSONObject(getGson().toJson(linkedDevice));
                linkedDeviceArray.put(jsonObject);
            }
        }
        jsonBody.put("linked_devices", linkedDeviceArray);

        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + (id == null ? "/api/device/create" : "/api/device/update/" + id))
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Uses the same update path as addOrEditDevice but sends only the device id and one flag:
     * cloud_enabled when isCloudSwitch is true, otherwise p2p_enabled.
     */
    public static void enableDevice(String deviceId, boolean isCloudSwitch, boolean isEnable) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", deviceId);
        jsonBody.put(isCloudSwitch ? "cloud_enabled" : "p2p_enabled", isEnable);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/update/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Deletes the device named in the path; the id is repeated in the body.
     */
    public static void deleteDevice(String deviceId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", deviceId);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/delete/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Starts an LID change and returns the server's requestID, which getDeviceLidStatus needs, so
     * this call must come first. getString throws JSONException if requestID is absent.
     */
    public static String setDeviceLid(String deviceId, String lid) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("device_id", deviceId);
        jsonBody.put("LID", lid);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/setLID/" + deviceId)
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        return jsonObject.getString("requestID");
    }

    /**
     * Asks for the outcome of a setLID request by its requestID through the 5 second client; the
     * integer result is returned unchanged.
     */
    public static int getDeviceLidStatus(String requestId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("requestID", requestId);

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/device/setLIDResult")
                .post(body)
                .build();
        Response response = CLIENT_TIMEOUT_5.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        return jsonObject.getInt("result");
    }

    /**
     * Fetches alert logs for the given data items within a time range. Times are divided by 1000
     * before sending, and long division truncates, so 90999 becomes 90.
     */
    public static PageModel<AlarmMessageModel> getAlarmMessage(List<String> dataItemIds, long startTime, long endTime) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("ids", new JSONArray(dataItemIds));
        jsonBody.put("start_time", startTime / 1000);
        jsonBody.put("end_time", endTime / 1000);
        jsonBody.put("field", "start_time");
        jsonBody.put("order", -1);

        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/log/alertOfDataitems")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        // left, start_index and end_index are read with getInt, so a reply missing any of them
        // throws JSONException even though checkResponse passed it.
        int nextIndex = jsonObject.getInt("left");
        int start = jsonObject.getInt("start_index");
        int end = jsonObject.getInt("end_index");
        Type type = new TypeToken<List<AlarmMessageModel>>() {
        }.getType();
        List<AlarmMessageModel> messages = getGson().fromJson(jsonObject.getJSONArray("logs").toString(), type);
        return new PageModel<>(nextIndex, start, end, messages);
    }

    /**
     * Sends the single id as a one-element dataitems array and returns the first entry of data; an
     * empty data array makes get(0) throw IndexOutOfBoundsException.
     */
    public static HistoryModel getDetailInstant(String dataItemId) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("dataitems", new JSONArray(new String[]{dataItemId}));

        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/history/instant")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<HistoryModel>>() {
        }.getType();
        List<HistoryModel> histories = getGson().fromJson(jsonObject.getJSONArray("data").toString(), type);
        return histories.get(0);
    }

    /**
     * Loads one page of history for a data item: up to LOAD_DATA_COUNT rows starting at offset
     * within the time range. A unit of zero or less is replaced by 30, so unit -5 sends 30 and
     * unit 60 sends 60. The reply's left, start_index and end_index form the PageModel together
     * with the rows.
     */
    public static PageModel<HistoryModel> getDetailHistory(String dataItemId, long startTime, long endTime, int unit, int offset) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("dataitems", new JSONArray(new String[]{dataItemId}));
        jsonBody.put("start_time", startTime / 1000);
        jsonBody.put("end_time", endTime / 1000);
        jsonBody.put("unit", unit <= 0 ? 30 : unit);
        jsonBody.put("offset", offset);
        jsonBody.put("count", LOAD_DATA_COUNT);
        jsonBody.put("field", "time");
        jsonBody.put("order", -1);

        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/history/data")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);

        int nextIndex = jsonObject.getInt("left");
        int start = jsonObject.getInt("start_index");
        int end = jsonObject.getInt("end_index");
        Type type = new TypeToken<List<HistoryModel>>() {
        }.getType();
        List<HistoryModel> histories = getGson().fromJson(jsonObject.getJSONArray("data").toString(), type);
        return new PageModel<>(nextIndex, start, end, histories);
    }

    /**
     * Posts to the same history/data path as getDetailHistory, but with max 100 and no unit,
     * offset or count. It returns only the values array of the first data entry instead of a page.
     */
    public static List<TimeValueModel> getDetailHistorySampling(String dataItemId, long startTime, long endTime) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("dataitems", new JSONArray(new String[]{dataItemId}));
        jsonBody.put("start_time", startTime / 1000);
        jsonBody.put("end_time", endTime / 1000);
        jsonBody.put("max", 100);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/history/data")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);

        Type type = new TypeToken<List<TimeValueModel>>() {
        }.getType();
        // An empty data array makes getJSONObject(0) throw JSONException.
        return getGson().fromJson(jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("values").toString(), type);
    }

    /**
     * Lists the project's graphs from the graphs array, unsorted.
     */
    public static List<HistoryChartModel> getHistoryChart(String project) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("project", project);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/graph/list")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());

        Type type = new TypeToken<List<HistoryChartModel>>() {
        }.getType();
        return getGson().fromJson(jsonObject.getJSONArray("graphs").toString(), type);
    }

    /**
     * Fetches P2P use logs for the given ids within a time range, dividing times by 1000 as
     * getAlarmMessage does, but returns the bare list without page fields.
     */
    public static List<P2pLogModel> getConnectionLog(List<String> groupDeviceList, long startTime, long endTime) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("ids", new JSONArray(groupDeviceList));
        jsonBody.put("start_time", startTime / 1000);
        jsonBody.put("end_time", endTime / 1000);
        jsonBody.put("field", "start_time");
        jsonBody.put("order", -1);
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/log/p2puse")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
        Type type = new TypeToken<List<P2pLogModel>>() {
        }.getType();
        return getGson().fromJson(jsonObject.getJSONArray("logs").toString(), type);
    }

    /**
     * Deletes P2P use log entries by id in one request.
     */
    public static void deleteConnectionLog(List<String> ids) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());
        jsonBody.put("ids", new JSONArray(ids));
        Logger.json(jsonBody.toString());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/log/p2puse/deleteByIds")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);
        Logger.json(jsonObject.toString());
    }

    /**
     * Fetches notification logs for the token; unlike most calls here, the reply is not logged.
     */
    public static List<NotificationModel> getNotification() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", MemberDataController.getToken());

        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);
        Request request = new Request.Builder()
                .url(App.MainUrl + "/api/log/notification")
                .post(body)
                .build();
        Response response = CLIENT.newCall(request).execute();
        JSONObject jsonObject = checkResponse(response);

        Type type = new TypeToken<List<NotificationModel>>() {
        }.getType();
        return getGson().fromJson(jsonObject.getJSONArray("logs").toString(), type);
    }

    /**
     * Sets key value on jsonBody, parsed by StringParserUtil according to dataType, which is
     * matched by substring after toUpperCase and so ignores case. Branch order matters: -FLOAT
     * first, then -BCD, -INT or INTEGER as int, then -UINT as long, else the value unchanged.
     * Example: x-uint becomes X-UINT, which contains none of the earlier markers, so it is parsed
     * as a long.
     */
    public static void putValueObjectToJson(JSONObject jsonBody, String dataType, Object value) throws JSONException {
        String type = dataType.toUpperCase();
        if (type.contains("-FLOAT")) {
            jsonBody.put("value", StringParserUtil.parseFloat(value.toString()));
        } else if (type.contains("-BCD") || type.contains("-INT") || type.contains("INTEGER")) {
            jsonBody.put("value", StringParserUtil.parseInt(value.toString()));
        } else if (type.contains("-UINT")) {
            jsonBody.put("value", StringParserUtil.parseLong(value.toString()));
        } else {
            jsonBody.put("value", value);
        }
    }

    /**
     * Same conversion as the JSONObject overload, but the converted value is appended to an array;
     * the two branch lists have to stay in step.
     */
    public static void putValueObjectToJson(JSONArray jsonBody, String dataType, Object value) throws JSONException {
        String type = dataType.toUpperCase();
        if (type.contains("-FLOAT")) {
            jsonBody.put(StringParserUtil.parseFloat(value.toString()));
        } else if (type.contains("-BCD") || type.contains("-INT") || type.contains("INTEGER")) {
            jsonBody.put(StringParserUtil.parseInt(value.toString()));
        } else if (type.contains("-UINT")) {
            jsonBody.put(StringParserUtil.parseLong(value.toString()));
        } else {
            jsonBody.put(value);
        }
    }

    /**
     * Returns a fresh default Gson on each call; with no naming policy set, model fields must
     * match the JSON keys by name or carry annotations.
     */
    public static Gson getGson() {
        return new GsonBuilder().create();
    }

    /**
     * Turns each reply into a JSONObject and applies the API's error rule, where errorcode 0 or a
     * missing errorcode means success. Code 4 posts a KickOutEvent on the default EventBus before
     * throwing TokenExpireException, so subscribers hear of it even if the caller swallows the
     * exception. The HTTP status is never examined; only the body decides.
     */
    private static JSONObject checkResponse(Response response) throws Exception {
        if (response.body() == null) {
            throw new NullPointerException("response.body() == null");
        }
        // body().string() reads the whole body and can be consumed only once; a body that is not a
        // JSON object makes the constructor throw JSONException.
        String content = response.body().string();
        JSONObject json = new JSONObject(content);
        int errorcode = json.optInt("errorcode");
        if (errorcode != 0) {
            if (errorcode == 4) {
                EventBus.getDefault().post(new KickOutEvent());
                throw new TokenExpireException();
            }
            // optString gives an empty string for absent keys, so a reply carrying only error_msg
            // still yields that text as the message.
            String codeStr = json.optString("message");
            String msg = json.optString("error_msg");
            String detail = json.optString("property");
            throw new ApiException(errorcode, codeStr + msg, detail);
        }
        return json;
    }

    /**
     * Orders models by name, upper-casing only the first letter of each before String.compareTo.
     * Example: apple and Banana compare as Apple and Banana, so apple comes first, whereas plain
     * compareTo would put Banana first because uppercase letters sort before lowercase. The rest
     * of the name stays case-sensitive.
     */
    public static class ComparatorData implements Comparator<ComparatorDataModel> {
        @Override
        public int compare(ComparatorDataModel obj1, ComparatorDataModel obj2) {
            String s1 = obj1.getName();
            String s2 = obj2.getName();
            // An empty name makes charAt throw; the exception is printed and the comparison goes
            // on with whichever names had already been changed.
            try {
                s1 = Character.toUpperCase(s1.charAt(0)) + s1.substring(1);
                s2 = Character.toUpperCase(s2.charAt(0)) + s2.substring(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s1.compareTo(s2);
        }
    }
}

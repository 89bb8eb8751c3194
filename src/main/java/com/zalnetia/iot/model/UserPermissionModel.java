package com.zalnetia.iot.model;

import java.io.Serializable;

/**
 * One "users" entry of a group. permission is "RONLY" or "RW".
 */
public class UserPermissionModel implements Serializable {

    private String id;
    private String permission;
    private boolean viewer;
    private boolean maintain;

    public String getId() {
        return id;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isViewer() {
        return viewer;
    }

    public boolean isMaintain() {
        return maintain;
    }
}

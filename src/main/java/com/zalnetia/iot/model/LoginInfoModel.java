package com.zalnetia.iot.model;

/**
 * Login form data kept on the phone (Gson into the shared preferences), keyed by field name.
 */
public class LoginInfoModel {

    private String project;
    private String account;
    private String password;
    /**
     * 0 none, 1 auto login, 2 remember me.
     */
    private int loginRememberType;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginRememberType() {
        return loginRememberType;
    }

    public void setLoginRememberType(int loginRememberType) {
        this.loginRememberType = loginRememberType;
    }
}

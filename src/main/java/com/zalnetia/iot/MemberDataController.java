/*
 * Keeps the logged-in member's profile in one static field and derives the token and admin flag
 * from it, so setMemberProfile must run before getToken or isUserAdmin.
 */
package com.zalnetia.iot;

import com.zalnetia.iot.model.LoginProfileModel;

public class MemberDataController {
    private static LoginProfileModel memberProfile;

    public static LoginProfileModel getMemberProfile() {
        return memberProfile;
    }

    public static void setMemberProfile(LoginProfileModel loginProfile) {
        memberProfile = loginProfile;
    }

    public static String getToken() {
        return memberProfile.getToken();
    }

    public static boolean isUserAdmin() {
        return memberProfile.getType().equalsIgnoreCase("user_admin");
    }
}

/*
 * Refreshes the login token by sending the stored refresh token to the "/api/auth/refresh"
 * endpoint. When the result code is "0", it puts the returned token, expiry, new refresh token,
 * user type and user ID into the JSON objects returned by TD.GetTokenInfoJOB and
 * TD.GetUserInfoJOB. Other known codes each show their own toast, and unknown codes show a generic
 * one. Server calls, JSON reads and toasts all go through the SMethods instance taken from the
 * CBMain activity at construction.
 */
package com.zalnetia.iot;

import com.zalnetia.iot.SFunc.SMethods;

import org.json.JSONObject;

public class APIMethods {
    private final SMethods SM;

    public APIMethods(CBMain Act) {
        this.SM = Act.SM;
    }

    //////////////////////////// ↓↓↓↓↓ TokenRefresh ↓↓↓↓↓ ////////////////////////////

    public void Get_RefreshToken() {
        try{
            String RefreshToken = TD.GetTokenInfo(SM, "RefreshToken");
            // An empty stored refresh token ends the method with a toast before any request is
            // sent.
            if(RefreshToken.length() == 0) {SM.SWToast(R.string.CM_Error_LostInfo); return;}
            JSONObject JO_Params = new JSONObject();
            JO_Params.put("refresh_token", RefreshToken);
            // The flag is sent as the string "False", not as a JSON boolean.
            JO_Params.put("CheckTokenExpired", "False");
            JSONObject JOResult = SM.SFetch("/api/auth/refresh", JO_Params);
            boolean RequestResult = SM.GetFetchResult(JOResult);
            // When GetFetchResult reports failure, the method ends here without a toast of its
            // own.
            if (RequestResult) {
                String ResultCode = SM.GetResCode(JOResult);
                String Token = SM.JSONStrGetter(JOResult, "token");
                String TokenExpiredTime = SM.JSONStrGetter(JOResult, "expired_time");
                String RefreshToken_Response = SM.JSONStrGetter(JOResult, "refresh_token");
                String Type = SM.JSONStrGetter(JOResult, "type");
                String UserID = SM.JSONStrGetter(JOResult, "user_id");
                switch (ResultCode) {
                    case "0":
                        JSONObject JO_TokenInfo = TD.GetTokenInfoJOB();
                        JO_TokenInfo.put("Token", Token);
                        // The save time is the device clock in epoch milliseconds, taken when the
                        // response is handled, not when the request was sent.
                        JO_TokenInfo.put("TokenSaveTime", System.currentTimeMillis());
                        JO_TokenInfo.put("TokenExpiredTime", TokenExpiredTime);
                        JO_TokenInfo.put("RefreshToken", RefreshToken_Response);

                        JSONObject JO_UserInfo = TD.GetUserInfoJOB();
                        JO_UserInfo.put("Type", Type);
                        JO_UserInfo.put("UserID", UserID);

                        break;
                    case "1":
                        SM.SWToast(R.string.SRC_INVALID_PARAMETER);
                        break;
                    case "3":
                        SM.SWToast(R.string.SRC_ITEM_NOT_EXIST);
                        break;
                    case "7":
                        SM.SWToast(R.string.SRC_PROJECT_NOT_EXIST);
                        break;
                    case "9":
                        // Only this code uses the three-argument toast, with an empty first
                        // argument and the text looked up through IDStr.
                        SM.SWToast("", SM.IDStr(R.string.SRC_IN_BLACKLIST), 3);
                        break;

                    default:
                        SM.SWToast(R.string.SRC_UNKNOWN);
                }
            }
        }catch (Exception ex){
            // Any exception, such as a JSON put failure, is reported through UIToast instead of
            // SWToast.
            SM.UIToast(R.string.CM_Error_PrepareData);
        }
    }

    //////////////////////////// ↑↑↑↑↑ TokenRefresh ↑↑↑↑↑ ////////////////////////////
}

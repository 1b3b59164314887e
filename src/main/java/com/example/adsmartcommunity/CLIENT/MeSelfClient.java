/*
 * Wraps the signed-in resident's own account calls. These log out, verify the password, change
 * personal details, phone or head portrait, check a phone or identity card, and request a
 * verification code. Each method sends the stored token plus its own fields and passes the raw
 * result to the caller's CallBackListener. Only requestWithLogOut does more: on success it calls
 * SPUtils.clear and resets user, chanleIDListener and isNoNoticion on the shared ADClient before
 * notifying the caller. Every method here reads the token from SPUtils with no null check, so each
 * needs a token saved by login.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class MeSelfClient {
    public void requestWithLogOut(final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/logOut", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        // Cleanup runs only on success; if the logout request fails, the stored
                        // values and the shared user stay as they were. chanleID on ADClient is
                        // not reset here.
                        SPUtils.clear(MyApplication.getContext());
                        ADClient.getSharedInstance().user = null;
                        ADClient.getSharedInstance().chanleIDListener = null;
                        ADClient.getSharedInstance().isNoNoticion = false;
                        callBackListener.success(response);

                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Uses POST, unlike the other account calls here, and sends the password under login_password,
     * the same key the login request uses.
     */
    public void requestPasswordVerify(final String pass , final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("login_password", pass);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/system/appLogin/passwordVerify", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        callBackListener.success(response);
                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Sends the three values under resident_name, identity_card and sex, always all three
     * together.
     */
    public void  requestPersonalInformationChange(String name, String id, String sex, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("resident_name",name);
        map2.put("identity_card",id);
        map2.put("sex",sex);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/personalInformationChange", map2,
                new RetrofitUtils.RetrofitListener() {
                    @Override
                    public void success(String response) {
                        callBackListener.success(response);
                    }
                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Sends the new phone under resident_phone to residentPhoneChange.
     */
    public void requestPhoneChange(String phone, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("resident_phone",  phone);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/residentPhoneChange", map2,
                new RetrofitUtils.RetrofitListener() {
                    @Override
                    public void success(String response) {
                        callBackListener.success(response);

                    }
                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Takes the same token and resident_phone parameters as requestPhoneChange and differs only in
     * the endpoint.
     */
    public void requestWithPhoneVerify(String phone, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("resident_phone", phone);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/residentPhoneVerify", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        callBackListener.success(response);

                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Sends the identity card number under identity_card, the same key the personal-information
     * change uses.
     */
    public void requestWithIdentityCardVerify(String identityCard, final ADClient.CallBackListener callBackListener){

        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("identity_card", identityCard);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/identityCardVerify", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        callBackListener.success(response);
                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);

                    }
                });
    }
    /**
     * The portrait travels as a String query parameter on a GET, so the caller must pass it
     * already in string form.
     */
    public void requestImgStr(String headPortrait, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("head_portrait", headPortrait);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/headPortraitChange", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        callBackListener.success(response);

                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Unlike AuthClient.requestSendCode, this includes the token and calls sendVerifyMessage, so
     * it only works while a token is stored.
     */
    public void requestSendCode(String phone, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("resident_phone",phone);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/sendVerifyMessage", map2,
                new RetrofitUtils.RetrofitListener() {
                    @Override
                    public void success(String response) {
                        callBackListener.success(response);

                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }
}

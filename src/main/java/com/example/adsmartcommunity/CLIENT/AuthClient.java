/*
 * Handles the calls made around signing in: login, checking whether a phone is registered, sending
 * a code, changing the password, and registering a channel id. Only requestWithLoginWithName sets
 * up session state. On success it saves the name and password, builds the shared ADClient.user
 * from the response, and saves the token that the other clients read from SPUtils. The phone check
 * and send-code calls send no token, and the password change adds one only if it is stored, so all
 * three can run before login. The channel-id call needs a stored token.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.Main.MODEL.User;
import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AuthClient {
    /**
     * The success handler saves the credentials first, then parses res_data.resident into User and
     * saves res_data.app_login_token. Only after that is the caller notified, so the caller can
     * rely on both user and token being set.
     */
    public void requestLoginWithName(final String name, final String pass, final ADClient.CallBackListener callBackListener){

        Map<String, String> map = new HashMap<String, String>();
        map.put("resident_phone",name);
        map.put("login_password",pass);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/system/appLogin/login", map,
                new RetrofitUtils.RetrofitListener() {
                    @Override
                    public void success(String response) {

                        SPUtils.put(MyApplication.getContext(), "name", name);
                        SPUtils.put(MyApplication.getContext(), "pass", pass);
                        Gson gson = new Gson();
                        // If res_data, resident or app_login_token is missing, these lines throw.
                        // The name and password are already saved by then, but the caller's
                        // success is never called.
                        JsonObject res_data = gson.fromJson(response, JsonObject.class).get("res_data").getAsJsonObject();
                        JsonObject user_json = res_data.get("resident").getAsJsonObject();
                        ADClient.getSharedInstance().user = gson.fromJson(user_json,User.class);
                        String app_login_token_string = res_data.get("app_login_token").getAsString();
                        SPUtils.put(MyApplication.getContext(), "token", app_login_token_string);
                        callBackListener.success(response);
                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }

    /**
     * Sends only resident_phone, with no token, so it works for someone who has not logged in.
     */
    public void requestChekResidentPhone(String phone, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("resident_phone", phone);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/chekResidentPhone", map,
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
     * Unlike MeSelfClient.requestSendCode, this sends no token and calls appSendMessage instead of
     * sendVerifyMessage.
     */
    public void requestSendCode(String phone, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("resident_phone",phone);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/appSendMessage", map2,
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
    public void requestWithChangePassWord(String phone, String pass, final ADClient.CallBackListener callBackListener){

        Map<String, String> map = new HashMap<String, String>();
        // The token is added only when one is stored, so this call also works with no session. The
        // contains check keeps the toString from running on a missing entry.
        if(SPUtils.contains(MyApplication.getContext(), "token")){
            map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());

        }
        map.put("resident_phone", phone);
        map.put("login_password", pass);

        RetrofitUtils.getRetrofitUtils().post("/sc/app/system/appLogin/changeLoginPassword", map,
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
     * Sends the caller's channel id together with the token to changeChannelId. It needs a stored
     * token, because the lookup has no contains check.
     */
    public void requestWithChannelId(String id,final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("channel_id", id);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appLogin/changeChannelId", map2,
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

/*
 * Wraps the announcement, assessment-list and advertisement endpoints. Each method builds a
 * parameter map that starts with the stored login token, sends it through RetrofitUtils, and
 * passes success and failure to the caller's CallBackListener unchanged. Announcement and
 * assessment calls use GET and the two advertisement calls use POST.
 * requestWithAppPowerAdvertisement also pulls ad_resource_text out of the response and saves it
 * under ad_resource_url before telling the caller. Every method expects a token saved by a
 * successful login, because toString is called on the looked-up value with no null check.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementAndPayClient {
    public void requestWithunreadRedDot(final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        // The token is read from SPUtils on every call, so a token replaced by a later login is
        // used without rebuilding this client.
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appAnnouncement/unreadCharacteristic", map,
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
     * Sends the announcement id under announcement_read_id along with the token. The detail
     * request below uses the same key for its id.
     */
    public void requestWithAnnouncementReadAnnouncementID(String AnnouncementID, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("announcement_read_id",AnnouncementID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appAnnouncement/AppAnnouncementRead", map,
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

    public void requestWithAnnouncementListNumber(int number, final ADClient.CallBackListener callBackListener){

        // A raw Map is used so the int page number can be stored as an Integer next to the String
        // token. The typed maps in the other methods accept only strings.
        Map map = new HashMap();
        Map allMap = SPUtils.getAll(MyApplication.getContext());
        map.put("pageNumber",number);
        map.put("app_login_token", allMap.get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appAnnouncement/AppAnnouncementPage", map,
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
     * Same parameters as the read call above, sent to the detail endpoint, and the response is
     * passed on unparsed.
     */
    public void requestWithAnnouncementDetailAnnouncementID(String AnnouncementID, final ADClient.CallBackListener callBackListener){

        Map<String, String> map = new HashMap<String, String>();
        Map allMap = SPUtils.getAll(MyApplication.getContext());

        map.put("announcement_read_id", AnnouncementID);
        map.put("app_login_token", allMap.get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appAnnouncement/AppAnnouncementDetail", map,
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

    public void requestWithappAssessmentList(String year , String house_number_id, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        // The year key is sent only when the label does not contain the string from
        // ToolUtils.currentYear(); otherwise no year is sent at all. When it is sent, only the
        // first four characters are used. Such a label needs at least four characters, or
        // substring throws StringIndexOutOfBoundsException.
        if(!year.contains(ToolUtils.currentYear())){
            map.put("year", year.substring(0, 4));
        }
        // house_number_id is always sent, whichever year branch was taken.
        map.put("house_number_id", house_number_id);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/system/appAssessment/appAssessmentList", map,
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

    public void requestWithAppBanner(final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        // Sent as POST, unlike the announcement calls above, with only the token as parameter.
        RetrofitUtils.getRetrofitUtils().post("/sc/app/advertisement/appBanner", map,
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

    public void requestWithAppPowerAdvertisement(final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().post("/sc/app/advertisement/appPowerAdvertisement", map,
                new RetrofitUtils.RetrofitListener() {

                    @Override
                    public void success(String response) {
                        // The response is parsed before the caller's success runs, so
                        // ad_resource_url is already stored when the caller reacts. If the
                        // response has no res_data object or no ad_resource_text, these lines
                        // throw and the caller's success is never called.
                        Gson gson = new Gson();
                        JsonObject res_data = gson.fromJson(response, JsonObject.class).get("res_data").getAsJsonObject();
                        String ad_resource_text = res_data.get("ad_resource_text").getAsString();
                        SPUtils.put(MyApplication.getContext(), "ad_resource_url", ad_resource_text);
                        callBackListener.success(response);

                    }

                    @Override
                    public void fail(String error_code, String error_msg) {
                        callBackListener.fail(error_code,error_msg);
                    }
                });
    }
}

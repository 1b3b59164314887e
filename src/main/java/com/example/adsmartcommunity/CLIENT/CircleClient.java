/*
 * Wraps the circle endpoints: paged feeds, one resident's posts, the community list, and adding
 * and deleting posts, likes (thumbs) and comments. Each method puts the stored login token into a
 * parameter map, adds its own fields, and sends the map through RetrofitUtils. It then passes the
 * raw response string, or the error code and message, to the caller's CallBackListener without
 * reading it. Paging, refresh, per-resident posts and the community list use GET, and every call
 * that adds or deletes something uses POST. A token saved by login must exist before any call,
 * because toString is called on it with no null check.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class CircleClient {

    /**
     * Passing -1 as page_number leaves circle_number out of the request entirely; any other value,
     * including 0, is sent as an Integer. The raw Map is what allows that Integer to sit next to
     * the String token.
     */
    public void requestWithCircleListNumber(int page_number, final ADClient.CallBackListener callBackListener){

        Map map = new HashMap();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        if (page_number != -1){
            map.put("circle_number",page_number);
        }
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appCircle/appCirclePage", map,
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
     * Sends only the token and the circle id, using GET.
     */
    public void requestWithRefreshCircle(String circle_id, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("circle_id", circle_id);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appCircle/refreshCircle", map2,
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
     * Removes a like. It takes the same parameters as requestWithCircleThumbsAdd and differs only
     * in the endpoint.
     */
    public void requestWithCircleThumbsDelete(String circle_id, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("circle_id", circle_id);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleThumbsDelete", map2,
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
     * Adds a like with the token and circle_id, sent as POST.
     */
    public void requestWithCircleThumbsAdd(String circle_id, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("circle_id", circle_id);
            RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleThumbsAdd", map2,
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
     * Identifies the comment by comment_id alone; no circle id is sent.
     */
    public void requestWithCircleCommentDelete(String comment_id, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("comment_id", comment_id);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleCommentDelete", map2,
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
     * All four values are sent as given, with the text under comment_content. comment_user_id and
     * cover_user_id are passed straight through without checks.
     */
    public void requestWithCircleCommentAdd(String circle_id, String comment_user_id, String cover_user_id, String content, final ADClient.CallBackListener callBackListener){
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("circle_id", circle_id);
        map2.put("comment_user_id", comment_user_id);
        map2.put("cover_user_id", cover_user_id);
        map2.put("comment_content", content);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleCommentAdd", map2,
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
     * Deletes a whole post by circle_id with a POST carrying the token.
     */
    public void requestWithCircleDelete(String circle_id, final ADClient.CallBackListener callBackListener){

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map2.put("circle_id", circle_id);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleDelete", map2,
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
     * circle_number follows the same -1 rule as requestWithCircleListNumber. resident_id is always
     * sent, and the raw Map again lets the Integer page go in next to the strings.
     */
    public void requestWithGetUserCircleResidentID(String resident_id, int page_number, final ADClient.CallBackListener callBackListener){
        Map map = new HashMap();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("resident_id", resident_id);
        if (page_number != -1){
            map.put("circle_number",page_number);
        }
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appCircle/getUserCirclePage", map,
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
     * Needs only the token, and the response is passed on unparsed.
     */
    public void requestWithGetCommunityList(final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appCircle/getCommunityList", map,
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
     * circle_imgs is sent as one string value, so any set of images has to be encoded into that
     * string by the caller.
     */
    public void requestWithCircleAddCommunityID(String community_id,String circle_imgs, String circle_content, final ADClient.CallBackListener callBackListener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("community_id", community_id);
        map.put("circle_imgs", circle_imgs);
        map.put("circle_content", circle_content);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appCircle/circleAdd", map,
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

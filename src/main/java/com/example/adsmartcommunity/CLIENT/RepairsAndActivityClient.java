/*
 * Wraps the community backend's repair, complaint and activity endpoints as one method per call.
 * Each method builds a parameter map, adds the saved login token under app_login_token, and sends
 * the map through the shared RetrofitUtils instance as a GET or a POST. The supplied
 * ADClient.CallBackListener gets the outcome unchanged: success receives the raw response string,
 * and fail receives the code and message. Parsing is therefore left to the caller. The class holds
 * no state, so calls are independent and can be made in any order.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

//报修
public class RepairsAndActivityClient {
    /**
     * Requests one page of repair records. The raw Map type lets the int pageNumber sit beside
     * String values, and the number is passed on as given with no range check.
     */
    public void requestWithRepairListNumber(int pageNumber, final ADClient.CallBackListener callBackListener) {
        Map map = new HashMap();
        // The token is read from the saved preferences on every call and is dereferenced directly.
        // If the lookup returns null, the call throws here, no request is sent and neither
        // callback runs.
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("pageNumber", pageNumber);
        // Both branches forward their arguments untouched, so this listener adds no error handling
        // or retry of its own.
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appRepairs/appRepairsPage", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Fetches one repair record by repairs_id through a GET. The id is put into the map exactly as
     * passed, including null.
     */
    public void requestWithRepairsDetailRepairsID(String repairsID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("repairs_id", repairsID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appRepairs/appRepairsDetail", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Submits a new repair with the caller's fields posted as given. The token is written into the
     * caller's own map rather than a copy, so the map still holds app_login_token after this
     * returns, and any caller value under that key is overwritten.
     */
    public void requestWithRepairsAdd(HashMap<String, String> params, final ADClient.CallBackListener callBackListener) {
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appRepairs/appRepairsAdd", params, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Lists the houses that can be chosen for a repair request. The token is the only parameter
     * sent.
     */
    public void requestWithGetHouseList(final ADClient.CallBackListener callBackListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appRepairs/getHouseList", params, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    //投诉
    public void requestWithComplainListNumber(int pageNumber, final ADClient.CallBackListener callBackListener) {
        // Uses the same raw-map paging as the repair list, aimed at the complaint page endpoint.
        Map map = new HashMap();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("pageNumber", pageNumber);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appComplain/appComplainPage", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Fetches one complaint by complain_id, sent through a GET like the other detail lookups.
     */
    public void requestWithComplainDetailComplainID(String complainID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("complain_id", complainID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appComplain/appComplainDetail", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Posts a new complaint. Like requestWithRepairsAdd, it adds the token to the caller's map
     * instead of a copy.
     */
    public void requestWithComplainAdd(HashMap<String, String> params, final ADClient.CallBackListener callBackListener) {
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appComplain/appComplainAdd", params, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    //活动
    public void requestWithActivityListNumber(int pageNumber, final ADClient.CallBackListener callBackListener) {
        // Pages activities with the same raw-map pattern as the repair and complaint lists.
        Map map = new HashMap();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("pageNumber", pageNumber);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appActivity/appActivityPage", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * The detail lookup and the sign-up below both send activity_id, while cancelling sends a
     * different id.
     */
    public void requestWithActivityDetailActivityID(String activityID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("activity_id", activityID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appActivity/appActivityDetail", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Signs up for an activity by posting its activity_id.
     */
    public void requestWithActivityAddID(String activityID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("activity_id", activityID);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appActivity/appApply", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }

    /**
     * Cancels a sign-up by posting activity_apply_id, not activity_id. Callers must therefore pass
     * the application's id rather than the id given to requestWithActivityAddID.
     */
    public void requestWithActivityCancelID(String activityApplyID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("activity_apply_id", activityApplyID);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appActivity/appApplyCancel", map, new RetrofitUtils.RetrofitListener() {
            @Override
            public void success(String result) {
                callBackListener.success(result);
            }

            @Override
            public void fail(String code, String message) {
                callBackListener.fail(code, message);
            }
        });
    }
}

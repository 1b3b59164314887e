/*
 * Wraps the resident-and-house endpoints in the same way. Each method puts the saved login token
 * under app_login_token, plus its own fields, into a map and sends it through RetrofitUtils. The
 * raw success string, or the fail code and message, goes straight to the supplied listener. Paged
 * lists and the verify lookup use GET, while adding a house, deleting a member and changing a
 * contract end time use POST. No state is kept between calls.
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.NetTool.RetrofitUtils;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

//房间
public class RoomClient {
    /**
     * Requests one page of the resident's houses. The raw Map holds the int pageNumber alongside
     * String values, and the page number is not range-checked.
     */
    public void requestWithHouseListNumber(int pageNumber, final ADClient.CallBackListener callBackListener) {
        Map map = new HashMap();
        // As in the other clients, a null token lookup throws here before any request is made, and
        // the listener is never called.
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("pageNumber", pageNumber);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appResident/residentHousePage", map, new RetrofitUtils.RetrofitListener() {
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
     * Checks a resident using phone, identity card and house number id. All three are sent as GET
     * parameters exactly as passed, with no validation here.
     */
    public void requestWithHouseverifyPhone(String phone, String identityCard, String houseNumberID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("resident_phone", phone);
        map.put("identity_card", identityCard);
        map.put("house_number_id", houseNumberID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appResident/verifyResident", map, new RetrofitUtils.RetrofitListener() {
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
     * Posts a new house binding. The token is added to the caller's map itself, overwriting any
     * app_login_token value the caller put there.
     */
    public void requestWithHouseAddParams(HashMap<String, String> params, final ADClient.CallBackListener callBackListener) {
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appResident/residentHouseAdd", params, new RetrofitUtils.RetrofitListener() {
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
     * Pages the members of one house, filtered by identity_type, house_tpye and house_number_id.
     * Each key is sent exactly as spelled here, and null filters are stored as null entries.
     */
    public void requestWithHoomMemberListNumber(int pageNumber, String type, String houseType, String houseNumberID, final ADClient.CallBackListener callBackListener) {
        Map map = new HashMap();
        map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        map.put("pageNumber", pageNumber);
        map.put("identity_type", type);
        map.put("house_tpye", houseType);
        map.put("house_number_id", houseNumberID);
        RetrofitUtils.getRetrofitUtils().get("/sc/app/appResident/residentPage", map, new RetrofitUtils.RetrofitListener() {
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
     * Removes a member, identified by the resident_house_id the caller passes, through a POST.
     */
    public void requestWithHouseMemberDelete(String residentHouseID, final ADClient.CallBackListener callBackListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        params.put("resident_house_id", residentHouseID);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appResident/residentHouseDelete", params, new RetrofitUtils.RetrofitListener() {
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
     * Posts a new contract_end_time for the given tenement contract. The time string is sent
     * unformatted, so the caller must already supply the form the server accepts.
     */
    public void requestWithChangeEndTime(String tenementContractID, String time, final ADClient.CallBackListener callBackListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
        params.put("tenement_contract_id", tenementContractID);
        params.put("contract_end_time", time);
        RetrofitUtils.getRetrofitUtils().post("/sc/app/appResident/changeTenementContractTime", params, new RetrofitUtils.RetrofitListener() {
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

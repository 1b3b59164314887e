/*
 * Sends GET and form POST requests through one Retrofit client and reports each outcome to a
 * RetrofitListener, as either the raw JSON text or a code and message. Callers reach the shared
 * instance through getRetrofitUtils and must call init once before get or post, because both
 * dereference the built client. Both request methods read the body the same way: 200 or 201 is
 * success, a first 403 makes loadAotuLogin log in again with stored credentials and reissue the
 * same request, and everything else becomes a failure. The autoLoginTried flag limits that
 * re-login to one attempt until a later success.
 */
package com.example.adsmartcommunity.NetTool;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * success receives the whole response body text; fail receives a code string, which may be a
     * server code, an HTTP status or an ExceptionHandle category, plus a message.
     */
    public interface RetrofitListener{
        void success(String json);
        void fail(String code, String error);
    }

    private Retrofit retrofit;
    private static RetrofitUtils retrofitUtils;
    /**
     * Shared by get and post: it is set when a 403 starts a re-login and cleared by any success on
     * a path other than the login path, so a second 403 before such a success fails instead of
     * looping.
     */
    private Boolean autoLoginTried = false;

    private RetrofitUtils() {
    }

    /**
     * Creates the single instance lazily; the client and the flag live on it, so every caller
     * shares them.
     */
    public static RetrofitUtils getRetrofitUtils(){
        if (retrofitUtils ==null){
            retrofitUtils = new RetrofitUtils();
        }
        return retrofitUtils;
    }

    /**
     * The base URL comes from the adsmart.server system property, with a fixed fallback; a Gson
     * converter and an RxJava2 call adapter are registered, while RetrofitService itself returns
     * plain Call objects.
     */
    public void init(){
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("adsmart.server", "http://203.0.113.10"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     * Enqueues the request and returns at once; the listener is called later from the callback.
     * The map goes out as query parameters and may be rewritten by loadAotuLogin before a retry.
     */
    public void get(final String url, final Map<String,String> map, final RetrofitListener retrofitListener){
        retrofit.create(RetrofitService.class)
                .get(url,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()){
                                String string = response.body().string();
                                Gson gson = new Gson();
                                JsonObject jsonObject = gson.fromJson(string,JsonObject.class);
                                String code;
                                // Servers answer with either a code or a res_code field, and code
                                // wins when both exist; getAsString accepts numeric or string JSON
                                // values, so 200 and "200" both match below.
                                if (jsonObject.get("code") == null){
                                    code = jsonObject.get("res_code").getAsString();
                                }else {
                                    code = jsonObject.get("code").getAsString();
                                }
                                if (code.equals("200")||code.equals("201")){
                                    // Example: a 403 on a data path sets the flag, the re-login
                                    // succeeds, and the retried request returns 200, which clears
                                    // the flag here; a 200 from the login path itself leaves the
                                    // flag set.
                                    if (!url.equals("/sc/app/system/appLogin/login")){
                                        autoLoginTried = false;
                                    }
                                    retrofitListener.success(string);
                                }else if (code.equals("403") && !autoLoginTried){
                                    // session expired: log in again once and retry the request
                                    autoLoginTried = true;
                                    // "1" tells loadAotuLogin to retry with get.
                                    loadAotuLogin(url,map,retrofitListener,"1");
                                }else if(code.equals("403")){
                                    retrofitListener.fail(code,"请求失败");
                                }else {
                                    // Any other server code, for example 500 inside an HTTP 200
                                    // reply, is failed with the server's res_msg text.
                                    retrofitListener.fail(code, jsonObject.get("res_msg").getAsString());
                                }
                            }else {
                                // Non-2xx HTTP status: its number becomes the code, for example
                                // "404", with a generic message, and the body is not parsed.
                                String code = String.valueOf(response.code());
                                retrofitListener.fail(code,"请求失败");
                            }

                        }catch (IOException iO){
                            // Reading the body can throw; handleException turns an IOException
                            // other than ConnectException or SSLHandshakeException into category
                            // 1000.
                            iO.printStackTrace();
                            ExceptionHandle exceptionHandle = new ExceptionHandle();
                            ExceptionHandle.ResponseException e = exceptionHandle.handleException(iO);
                            retrofitListener.fail(String.valueOf(e.code),e.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures that produce no response are mapped to an
                        // ExceptionHandle category, for example a ConnectException to "1002".
                        ExceptionHandle exceptionHandle = new ExceptionHandle();
                        ExceptionHandle.ResponseException e = exceptionHandle.handleException(t);
                        retrofitListener.fail(String.valueOf(e.code),e.message);

                    }
                });

    }

    /**
     * Mirrors get, differing only in sending the map as form-encoded fields and in passing "2" to
     * loadAotuLogin so that a retry stays a POST.
     */
    public void post(final String url, final Map<String,String> map, final RetrofitListener retrofitListener){
        retrofit.create(RetrofitService.class)
                .post(url,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()){
                                String s = response.body().string();
                                JsonObject jsonObject = new Gson().fromJson(s,JsonObject.class);
                                String code;
                                if (jsonObject.get("code") == null){
                                    code = jsonObject.get("res_code").getAsString();
                                }else {
                                    code = jsonObject.get("code").getAsString();
                                }
                                if (code.equals("200")||code.equals("201")){
                                    if (!url.equals("/sc/app/system/appLogin/login")){
                                        autoLoginTried = false;
                                    }
                                    retrofitListener.success(s);
                                }else if (code.equals("403") && !autoLoginTried){
                                    // session expired: log in again once and retry the request
                                    autoLoginTried = true;
                                    loadAotuLogin(url,map,retrofitListener,"2");
                                }else if(code.equals("403")){
                                    retrofitListener.fail(code,"请求失败");
                                }else {
                                    retrofitListener.fail(code,jsonObject.get("res_msg").getAsString());
                                }
                            }else{
                                String code = String.valueOf(response.code());
                                retrofitListener.fail(code,"请求失败");
                            }
                        }catch (IOException exIO){
                            exIO.printStackTrace();
                            ExceptionHandle exceptionHandle = new ExceptionHandle();
                            ExceptionHandle.ResponseException e = exceptionHandle.handleException(exIO);
                            retrofitListener.fail(String.valueOf(e.code),e.message);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ExceptionHandle exceptionHandle = new ExceptionHandle();
                        ExceptionHandle.ResponseException e = exceptionHandle.handleException(t);
                        retrofitListener.fail(String.valueOf(e.code),e.message);
                    }
                });
    }

    /**
     * Reads the saved name and pass from SPUtils, so an earlier login must have stored them. On
     * login success it refreshes app_login_token in the caller's own map, only when that key is
     * already present, then reissues the request with the same listener, which therefore sees only
     * the retry's result. On login failure the listener receives the login error instead.
     */
    private void loadAotuLogin(final String url, final Map<String,String> map, final RetrofitListener retrofitListener, final String ty){
        Map<String,?> map1 = SPUtils.getAll(MyApplication.getContext());
        ADClient.getSharedInstance().getAuthClient()
                .requestLoginWithName(
                        map1.get("name").toString(),
                        map1.get("pass").toString(),
                        new ADClient.CallBackListener() {
                            @Override
                            public void success(String s) {
                                if (map.containsKey("app_login_token")) {
                                    map.put("app_login_token", SPUtils.getAll(MyApplication.getContext()).get("token").toString());
                                }
                                // "1" retries as GET, anything else as POST
                                if (ty.equals("1")){
                                    get(url,map,retrofitListener);
                                }else {
                                    post(url, map, retrofitListener);
                                }
                            }

                            @Override
                            public void fail(String code, String error) {
                                retrofitListener.fail(code,error);
                            }
                        }
                );
    }
}

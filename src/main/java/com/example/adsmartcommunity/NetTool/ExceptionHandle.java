/*
 * Translates any failure from a network call into a ResponseException that carries a category code
 * from ERROR and a fixed user-facing Chinese message. handleException tests the throwable's type
 * in a set order: Retrofit HttpException first, then JSON or text parse exceptions, then
 * ConnectException, then SSLHandshakeException, with everything else falling to UNKNOWN.
 * RetrofitUtils calls it from its failure paths and passes the code and message on to its
 * listener.
 */
package com.example.adsmartcommunity.NetTool;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    /**
     * HTTP status codes matched against HttpException.code(); any other status, such as 400, falls
     * to the default branch.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;


   /**
    * Builds a new exception on each call and never throws; the original throwable becomes its
    * cause. For an HttpException the category is always HTTP_ERROR and only the message varies, so
    * status 504 yields code 1003 with the gateway-timeout text.
    */
   public ResponseException handleException(Throwable e){
       ResponseException ex;
       if (e instanceof HttpException){
           HttpException httpException = (HttpException)e;
           ex = new ResponseException(e, ERROR.HTTP_ERROR);
           switch (httpException.code()){
               case UNAUTHORIZED:
                   ex.message = "未验证";
                   break;
               case REQUEST_TIMEOUT:
                   ex.message = "请求超时";
                   break;
               case INTERNAL_SERVER_ERROR:
                   ex.message = "系统异常";
                   break;
               case FORBIDDEN:
                   ex.message = "服务禁止访问";
                   break;
               case NOT_FOUND:
                   ex.message = "请求失败";
                   break;
               // 502 and 503 share the generic network-error message that the default branch also
               // uses.
               case BAD_GATEWAY:
               case SERVICE_UNAVAILABLE:
                   ex.message = "网络错误";
                   break;
               case GATEWAY_TIMEOUT:
                   ex.message = "网关超时";
                   break;
               default:
                   ex.message = "网络错误";
                   break;
           }
           return ex;
       } else if (e instanceof JsonParseException
               || e instanceof JSONException
               || e instanceof ParseException){
           ex = new ResponseException(e,ERROR.PARSE_ERROR);
           ex.message = "解析错误";
           return ex;
       } else if (e instanceof ConnectException) {
           ex = new ResponseException(e,ERROR.NETWORD_ERROR);
           ex.message = "没有网络";
           return ex;
       } else if (e instanceof SSLHandshakeException) {
           ex = new ResponseException(e,ERROR.SSL_ERROR);
           ex.message = "证书验证失败";
           return ex;
       }
       else{
           ex = new ResponseException(e,ERROR.UNKNOWN);
           ex.message = "未知错误";
           return ex;
       }

   }

    /**
     * Category codes placed in ResponseException.code; callers receive these, not the HTTP status,
     * which survives only through the chosen message.
     */
    public static class ERROR {
        public static final int UNKNOWN = 1000;
        public static final int PARSE_ERROR = 1001;
        public static final int NETWORD_ERROR = 1002;
        public static final int HTTP_ERROR = 1003;
        public static final int SSL_ERROR = 1005;

        private static final int UNAUTHORIZED = 401;
        private static final int UNFINDSOURCE = 404;
        private static final int UNREQUEST = 403;
        private static final int SEVERERROR = 500;

    }

    public  class ServerException extends RuntimeException{
        public  int code;
        public  String message;
    }


   /**
    * The user-facing text is kept in the public message field, set after construction; Throwable's
    * own getMessage() comes from the cause passed to super, so callers read the field instead.
    */
   public static class ResponseException extends Exception{
       public int code;
       public String message;
       public ResponseException(Throwable e,int code){
           super(e);
           this.code = code;
       }
   }

    /**
     * Same shape as ResponseException, a cause plus a public code and message, but handleException
     * never creates it.
     */
    public static class ResponseThrowable extends Exception {
        public int code;
        public String message;
        public ResponseThrowable(Throwable e, int code) {
            super(e);
            this.code = code;
        }
    }
}

/*
 * Keeps one shared ADClient that creates each request client on first request and reuses it
 * afterwards. It also holds session state that those clients read and write. AuthClient sets user
 * on a successful login. MeSelfClient's logout clears user, chanleIDListener and isNoNoticion.
 * Every request method reports back through CallBackListener, and callers reach the clients
 * through getSharedInstance().
 */
package com.example.adsmartcommunity.CLIENT;

import com.example.adsmartcommunity.Main.MODEL.User;

public class ADClient {

    private  static ADClient sharedInstance;
    private AuthClient authClient;
    private MeSelfClient meSelfClient;
    private AnnouncementAndPayClient announcementAndPayClient;
    private CircleClient circleClient;
    private RoomClient roomClient;
    private RepairsAndActivityClient repairsAndActivityClient;
    /**
     * Set back to false by the success handler of MeSelfClient.requestWithLogOut.
     */
    public Boolean isNoNoticion = false;
    public ChanleIDListener chanleIDListener;
    /**
     * Filled by AuthClient from res_data.resident in the login response. It is null until then and
     * is set to null again after a successful logout.
     */
    public User user;
    public String chanleID;

    private ADClient() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * private constructor stops other code from creating a second one.
     */
    public static ADClient getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new ADClient();
        }
        return sharedInstance;
    }

    //初始化各个网络请求API工具类
    public AuthClient getAuthClient() {
        // Each getter below follows this pattern, so a client's instance is shared by every caller
        // once it exists.
        if (authClient == null) {
            authClient = new AuthClient();
        }
        return authClient;
    }

    public MeSelfClient getMeSelfClient() {
        if (meSelfClient == null) {
            meSelfClient = new MeSelfClient();
        }
        return meSelfClient;
    }

    public AnnouncementAndPayClient getAnnouncementAndPayClient() {
        if (announcementAndPayClient == null) {
            announcementAndPayClient = new AnnouncementAndPayClient();
        }
        return announcementAndPayClient;
    }

    public CircleClient getCircleClient() {
        if (circleClient == null) {
            circleClient = new CircleClient();
        }
        return circleClient;
    }

    public RoomClient getRoomClient() {
        if (roomClient == null) {
            roomClient = new RoomClient();
        }
        return roomClient;
    }

    public RepairsAndActivityClient getRepairsAndActivityClient() {
        if (repairsAndActivityClient == null) {
            repairsAndActivityClient = new RepairsAndActivityClient();
        }
        return repairsAndActivityClient;
    }


    //请求成功和失败的回调
    public interface CallBackListener {
        //成功返回的是请求数据
        void success(String response);

        //失败返回失败信息
        void fail(String error_code, String error_msg);
    }


    /**
     * Single-method callback that receives a channel id string.
     */
    public interface ChanleIDListener {
        void getChanleID(String chanleID);

    }

}

/*
 * Runs the circle (moments feed) requests on background threads and turns the server's JSON into
 * CircleItem objects for the list UI. Each public create/delete method starts a new Thread that
 * calls a private helper, and that helper sends one request through ADClient's circle client.
 * Liking, unliking, commenting and deleting a comment do not use the server's reply body; on
 * success they call refreshCircle, which fetches that one circle again and rebuilds it with
 * dataAssembly. Page loads parse the res_data array the same way. Results go back through
 * DatasCallBack or refreshCallBack, and the success results come from a newly started worker
 * thread.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.utils;

import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.FavortItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.PhotoInfo;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.User;
import com.example.adsmartcommunity.CIRCLE.MODEL.CircleListModel;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that run circle requests on new threads and turn server JSON into CircleItem
 * objects. curUser() reads ADClient's user at each call, so it is always the resident logged in
 * now.
 */
@SuppressWarnings("unused")
public class DatasUtil {

    public static List<User> users = new ArrayList<>();

    public static List<PhotoInfo> PHOTOS = new ArrayList<>();

    private static int favortId = 0;

    private static int commentId = 0;

    //初始化当前用户
    public static User curUser() {
        // Builds a new User on every call from ADClient's current user fields, using the h5
        // portrait as the avatar; CircleCommentAddCoverID takes only its id, as the commenter id.
        return new User(ADClient.getSharedInstance().user.getResident_id(),
                ADClient.getSharedInstance().user.getResident_name(),
                ADClient.getSharedInstance().user.getHead_portrait_h5());
    }




    /**
     *  加载更多 或 刷新页面
     * @param currnum 本页个数
     * @param personalID 用户ID
     * @param callBack
     */
    public static void createCircleDatas(final int currnum, final String personalID , final DatasCallBack callBack) {
        // The request runs on its own thread so the caller returns at once. The result comes back
        // later through callBack, not as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDatas(currnum, personalID, callBack);
            }
        }).start();
    }


    /**
     * Receives a page of circles. On failure the list passed along is a fresh empty list, so
     * callers can use it without a null check.
     */
    public interface DatasCallBack{
        void relest(List<CircleItem> list);
        void fail(List<CircleItem> list,String code,String message);
    }

    /**
     * ItemAdapter 点赞
     * @param circleId 朋友圈ID
     * @param callBack
     */
    public static void createCurUserFavortItem(final String circleId , final refreshCallBack callBack){
        // On success, circleThumbsAdd refetches the circle, so callBack.relest gets the updated
        // CircleItem with its new favorter list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                circleThumbsAdd(circleId, callBack);
            }
        }).start();
    }

    /**
     * ItemAdapter 取消赞
     * @param circleId 朋友圈ID
     * @param callBack
     */
    public static void deletThumbsItem(final String circleId , final refreshCallBack callBack){
        // Follows the same path as liking: a delete request, then a refetch of the same circle
        // through refreshCircle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                circleThumbsDelete(circleId,callBack);
            }
        }).start();
    }
    /**
     * ItemAdapter 评论
     * @param circleId 朋友圈ID
     * @param callBack
     */

    public static void createPublicComment(final String content, final String circleId , final refreshCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty coverId marks the comment as not replying to anyone; createReplyComment
                // passes the replied-to user's id here instead.
                CircleCommentAddCoverID("", content, circleId,callBack);
            }
        }).start();
    }

    /**
     * 点击回复人
     * @param replyUser 回复人
     * @param content 回复内容
     * @param circleId 朋友圈ID
     * @param callBack
     */
    public static void createReplyComment(final User replyUser, final String content, final String circleId , final refreshCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the replied-to user's id is sent. The commenter is filled in later from
                // curUser().
                CircleCommentAddCoverID(replyUser.getId(),content,circleId,callBack);
            }
        }).start();
    }

    /**
     * 删除评论
     * @param commentId 评论ID
     * @param circleId 朋友圈ID
     * @param callBack
     */
    public static void createDeleteComment(final String commentId, final String circleId , final refreshCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete request itself sends only commentId. circleId is needed afterwards so
                // refreshCircle can refetch the circle the comment belonged to.
                deletCircleComment(commentId,circleId,callBack);
            }
        }).start();
    }

    /***
     * 删除朋友圈
     * @param circleId 朋友圈ID
     * @param callBack
     */
    public static void deleteCircle(final String circleId , final refreshCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other mutations, a successful circle delete does not refetch
                // anything, because the circle no longer exists. relest then receives null.
                deletCircle(circleId,callBack);
            }
        }).start();

    }

    /**
     * Result of a single-circle action. relest receives the refetched CircleItem, or null after
     * deleteCircle, so implementations must handle null.
     */
    public interface refreshCallBack{
        void relest(CircleItem item);
        void fail(String code,String message);
    }






    //////////////加载page请求数据最终返回/////////////////////
    private static void loadDatas(final int currnum, final String personalId , final DatasCallBack callBack){
        //判断是否加载用户个人数据
        if (ToolUtils.isEmpty(personalId)){
            // An empty personalId loads the general circle list; any other value loads only that
            // resident's circles (else branch). Both branches parse the response the same way.
            ADClient.getSharedInstance().getCircleClient().requestWithCircleListNumber(currnum, new ADClient.CallBackListener() {
                @Override
                public void success(final String response) {
                    //PARSE,转成CircleItem
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<CircleItem> items = new ArrayList<>();
                            // res_data is read as an array. Each element is mapped by Gson to a
                            // CircleListModel and then converted by dataAssembly, so items keep
                            // the server's order.
                            JsonArray array = new Gson().fromJson(response, JsonObject.class).get("res_data").getAsJsonArray();
                            if (array.size()>0){
                                for (JsonElement element : array){
                                    items.add(dataAssembly(new Gson().fromJson(element, CircleListModel.class)));
                                }
                            }
                            // This runs on the parsing thread started above, so the callback is
                            // not on the thread that called createCircleDatas.
                            callBack.relest(items);
                        }
                    }).start();
                }

                @Override
                public void fail(String code, String message) {
                    // Failure carries an empty list plus the server's code and message; no partial
                    // data is returned.
                    List<CircleItem> items = new ArrayList<>();
                    callBack.fail(items,code,message);
                }
            });
        }else{//请求个人加载数据
            // Personal feed: the same currnum paging, but scoped to personalId. The success and
            // failure handling below mirror the general branch.
            ADClient.getSharedInstance().getCircleClient().requestWithGetUserCircleResidentID(personalId, currnum, new ADClient.CallBackListener() {
                @Override
                public void success(final String response) {
                    //PARSE,转成CircleItem
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<CircleItem> items = new ArrayList<>();
                            JsonArray array = new Gson().fromJson(response, JsonObject.class).get("res_data").getAsJsonArray();
                            if (array.size()>0){
                                for (JsonElement element : array){
                                    items.add(dataAssembly(new Gson().fromJson(element, CircleListModel.class)));
                                }
                            }
                            callBack.relest(items);
                        }
                    }).start();
                }

                @Override
                public void fail(String code, String message) {
                    List<CircleItem> items = new ArrayList<>();
                    callBack.fail(items,code,message);
                }
            });
        }
    }



    /**
     * 接口CIRCLEMODEL转Client风格CIRCLEITEM
     */
    private static CircleItem dataAssembly(CircleListModel defaultModel){
        // Always returns a new CircleItem, never null. Fields that come from empty or unmatched
        // parts of the model are left at CircleItem's defaults.
        CircleItem item = new CircleItem();
        //user
        User user = new User(defaultModel.getCircleUser().getResident_id(),
                defaultModel.getCircleUser().getResident_name(),
                defaultModel.getCircleUser().getHead_portrait());
        // Scalar fields are copied directly; the model's community_name becomes the item's address
        // text.
        item.setId(defaultModel.getCircle_id());
        item.setUser(user);
        item.setContent(defaultModel.getCircle_content());
        item.setCreateTime(defaultModel.getCircle_time());
        item.setCreateAdriss(defaultModel.getCommunity_name());
        item.setCircle_number(defaultModel.getCircle_number());
        //favort
        if (defaultModel.getThumbList().size()>0){
            // Favorters are set only when the thumb list is non-empty. Each thumb keeps its
            // thumbs_id, and its user gets an empty avatar string, since only id and name are
            // copied.
            List<FavortItem> favortItems = new ArrayList<>();
            for (CircleListModel.ThumbListBean thumb:defaultModel.getThumbList()){
                FavortItem favortItem = new FavortItem();
                favortItem.setId(thumb.getThumbs_id());
                favortItem.setUser(new User(thumb.getThumbsUser().getResident_id(),
                        thumb.getThumbsUser().getResident_name(), ""));
                favortItems.add(favortItem);
            }
            item.setFavorters(favortItems);
        }
        //comment
        if (defaultModel.getCommentList().size()>0){
            // Comments are built only when the list is non-empty. The commenter and the reply
            // target both get empty avatars.
            List<CommentItem> commentItems = new ArrayList<>();
            for (CircleListModel.CommentListBean comment:defaultModel.getCommentList()){
                CommentItem cmment = new CommentItem();
                cmment.setId(comment.getComment_id());
                cmment.setContent(comment.getComment_content());
                cmment.setUser(new User(comment.getCommentUser().getResident_id(),
                        comment.getCommentUser().getResident_name(), ""));
                // The reply target comes from the model's coverUser, which lets the UI show a
                // comment as a reply to that user.
                cmment.setToReplyUser(new User(comment.getCoverUser().getResident_id(),
                        comment.getCoverUser().getResident_name(), ""));
                commentItems.add(cmment);
            }
            item.setComments(commentItems);
        }
        //图文 或纯文
        int circleDetatilType = defaultModel.getCircleDetatilType();
        // Detail type 1 (text) and 2 (text with images) both set type "2", but only type 2
        // attaches photos. Any other value leaves the type unset. For example, type 2 with three
        // images gives three PhotoInfo entries.
        if (circleDetatilType == 1){
            item.setType("2");
        }else if (circleDetatilType == 2){
            item.setType("2");
            List<PhotoInfo> photoInfos = new ArrayList<>();
            for (CircleListModel.CircleImgListBean circleImgList : defaultModel.getCircleImgList()){
                PhotoInfo info = new PhotoInfo();
                // Each photo keeps both URLs: the original for full view and the thumbnail for the
                // grid.
                info.setUrl(circleImgList.getOriginal_url());
                info.setThumUrl(circleImgList.getThumbnail_url());
                photoInfos.add(info);
            }
            item.setPhotos(photoInfos);
        }
        return item;
    }


    /**
     * UI点赞
     */
    private static void circleThumbsAdd(final String circleId,final refreshCallBack callBack){
        // The like response is ignored; success triggers a full refetch so the caller gets the
        // server's current state of the circle.
        ADClient.getSharedInstance().getCircleClient().requestWithCircleThumbsAdd(circleId, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                refreshCircle(circleId,callBack);
            }

            @Override
            public void fail(String code, String message) {
                callBack.fail(code,message);
            }
        });
    }

    /**
     * UI取消点赞
     */
    private static void circleThumbsDelete(final String circleId,final refreshCallBack callBack){
        // Mirrors circleThumbsAdd: the unlike response is ignored and success refetches the
        // circle.
        ADClient.getSharedInstance().getCircleClient().requestWithCircleThumbsDelete(circleId, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                refreshCircle(circleId,callBack);
            }

            @Override
            public void fail(String code, String message) {
                callBack.fail(code,message);
            }
        });
    }

    /**
     * UI评论
     */
    private static void CircleCommentAddCoverID(String coverId,String content,final String circleId,final refreshCallBack callBack){
        // The commenter is always curUser(); coverId only selects whom the comment replies to.
        ADClient.getSharedInstance().getCircleClient().requestWithCircleCommentAdd(circleId, curUser().getId(), coverId, content, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                refreshCircle(circleId,callBack);
            }

            @Override
            public void fail(String code, String message) {
                callBack.fail(code,message);
            }
        });
    }

    /**
     * UI删除评论
     */
    private static void deletCircleComment(String commentId,final String circleId,final refreshCallBack callBack){
        // The comment is deleted by its own id; circleId is used only in the refetch on success.
        ADClient.getSharedInstance().getCircleClient().requestWithCircleCommentDelete(commentId, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                refreshCircle(circleId,callBack);
            }

            @Override
            public void fail(String code, String message) {
                callBack.fail(code,message);
            }
        });
    }

    /**
     * UI删除说说
     */
    private static void deletCircle(String circleId,final refreshCallBack callBack){
        ADClient.getSharedInstance().getCircleClient().requestWithCircleDelete(circleId, new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                // The null here is the one case in which refreshCallBack.relest gets no item.
                callBack.relest(null);
            }

            @Override
            public void fail(String code, String message) {
                callBack.fail(code,message);
            }
        });
    }

    /**
     * UI更新
     */
    private static void refreshCircle(final String circleId,final refreshCallBack callBacks){
        // Shared final step for likes, unlikes and comment changes: fetch one circle by id and
        // rebuild it so the adapter can replace that row.
        ADClient.getSharedInstance().getCircleClient().requestWithRefreshCircle(circleId, new ADClient.CallBackListener() {
            @Override
            public void success(final String response) {
                 //PARSE,转成CircleItem
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For a single circle, res_data is an object rather than an array, so it
                        // goes straight through Gson and dataAssembly with no loop.
                        JsonObject object = new Gson().fromJson(response, JsonObject.class).get("res_data").getAsJsonObject();
                        CircleItem item = dataAssembly(new Gson().fromJson(object, CircleListModel.class));
                        if (item != null){
                            callBacks.relest(item);
                        }else {
                            callBacks.relest(null);
                        }
                    }
                }).start();

            }

            @Override
            public void fail(String code, String message) {
                // Server failures from the refetch go back unchanged, so a successful like
                // followed by a failed refetch reaches the caller as a failure.
                callBacks.fail(code,message);
            }
        });
    }
}

/*
 * Carries the circle feed's user actions from the view to data calls and back. Each edit action
 * runs in two stages: a CircleModel call, whose loadSuccess starts the matching DatasUtil request.
 * That request's relest hands the refreshed CircleItem to the view, and its fail shows the
 * description in a centred toast. Loading skips the model and sends both outcomes to
 * update2loadData. Every view call checks for null, because recycle() clears the view reference.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.presenter;

import android.view.Gravity;
import android.view.View;

import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentConfig;
import com.example.adsmartcommunity.CIRCLE.CircleLib.listener.IDataRequestListener;
import com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.contract.CircleContract;
import com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.modle.CircleModel;
import com.example.adsmartcommunity.CIRCLE.CircleLib.utils.DatasUtil;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.ToolUtils;

import java.util.List;

public class CirclePresenter implements CircleContract.Presenter {


    /**
     * Set to null by recycle(). Each callback re-reads it and checks it, so a result that arrives
     * after recycle() leaves the view alone.
     */
    private CircleContract.View view;
    /**
     * Serves only as the first stage of each edit action: its listener's loadSuccess triggers the
     * DatasUtil call.
     */
    private CircleModel circleModel = new CircleModel();


    public CirclePresenter(CircleContract.View view) {
        this.view = view;
    }

    @Override
    public void loadData(final int loadType, final int currnum,String personalId) {

        DatasUtil.createCircleDatas(currnum, personalId, new DatasUtil.DatasCallBack() {
            @Override
            public void relest(List<CircleItem> datas) {
                // On success, errorCode and desc are null. This is the only difference between the
                // two update2loadData calls.
                if (view != null)
                    view.update2loadData(loadType, datas, currnum, null, null);
            }

            @Override
            public void fail(List<CircleItem> datas,String errorCode,String desc) {
                // Failure still forwards whatever list DatasUtil returns, along with the error
                // code and description. Unlike the edit actions, it shows no toast.
                if (view != null)
                    view.update2loadData(loadType, datas, currnum, errorCode, desc);
            }
        });

        // 请求后台数据，成功后调用回调函数update2loadData,更新界面
    }


    /**
     * Deletion reaches the view only by circleId; the item that relest receives is ignored.
     */
    @Override public void deleteCircle(String circleId) {
        circleModel.deleteCircle(new IDataRequestListener() {
            @Override public void loadSuccess(Object object) {
              DatasUtil.deleteCircle(circleId, new DatasUtil.refreshCallBack() {
                  @Override
                  public void relest(CircleItem newCircleItem) {
                      if (view != null) {
                          view.update2DeleteCircle(circleId);
                      }
                  }

                  @Override
                  public void fail(String errorCode, String desc) {
                    // The toast uses the application Context, so failures are shown even after the
                    // view has been cleared.
                    ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                  }
              });

            }
        });
    }

    /**
     * circlePosition is kept only to tell the view which row to redraw with the returned item.
     * circleId picks the post for DatasUtil.
     */
    @Override public void addFavort(final int circlePosition, final String circleId) {
        circleModel.addFavort(new IDataRequestListener() {
            @Override public void loadSuccess(Object object) { // 点赞成功后,把当前人消息添加进去(更新点赞数据)
                DatasUtil.createCurUserFavortItem(circleId, new DatasUtil.refreshCallBack() {
                    @Override
                    public void relest(CircleItem newCircleItem) {
                        if (view != null) {
                            view.update2AddFavorite(circlePosition, newCircleItem);
                        }
                    }

                    @Override
                    public void fail(String errorCode, String desc) {

                        ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                    }
                });

            }
        });
    }

    /**
     * DatasUtil receives circleId, while the view receives circlePosition and the refreshed item.
     */
    @Override public void deleteFavort(final int circlePosition, final String favortId, final String circleId) {
        circleModel.deleteFavort(new IDataRequestListener() {
            @Override public void loadSuccess(Object object) {
                DatasUtil.deletThumbsItem(circleId, new DatasUtil.refreshCallBack() {
                    @Override
                    public void relest(CircleItem newCircleItem) {
                        if (view != null) {
                            view.update2DeleteFavort(circlePosition, newCircleItem);
                        }
                    }

                    @Override
                    public void fail(String errorCode, String desc) {
                        ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                    }
                });

            }
        });
    }

    /**
     * A null config returns before any request starts. After loadSuccess, PUBLIC runs
     * createPublicComment and REPLY runs createReplyComment with config.replyUser; both report to
     * update2AddComment at config.circlePosition. Any other type does nothing.
     */
    public void addComment(String content, final CommentConfig config,String circleId) {
        if (config == null) return;
        final String commentContent = content;
        circleModel.addComment(new IDataRequestListener() {
            @Override public void loadSuccess(Object object) {
                if (config.commentType == CommentConfig.Type.PUBLIC) {
                    DatasUtil.createPublicComment(commentContent,circleId, new DatasUtil.refreshCallBack() {
                        @Override
                        public void relest(CircleItem newCircleItem) {
                            if (view != null) {
                                view.update2AddComment(config.circlePosition, newCircleItem);
                            }
                        }

                        @Override
                        public void fail(String errorCode, String desc) {
                            ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                        }
                    });

                } else if (config.commentType == CommentConfig.Type.REPLY) {
                    // 回复评论的评论
                    DatasUtil.createReplyComment(config.replyUser, commentContent,circleId, new DatasUtil.refreshCallBack() {
                        @Override
                        public void relest(CircleItem newCircleItem) {
                            if (view != null) {
                                view.update2AddComment(config.circlePosition, newCircleItem);
                            }
                        }

                        @Override
                        public void fail(String errorCode, String desc) {
                            ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                        }
                    });
                }
            }
        });

    }

    // 删除评论
    @Override public void deleteComment(final int circlePosition, final String commentId, final String circleId) {
        // commentId goes to DatasUtil and is also passed to the view along with circlePosition and
        // the refreshed item.
        circleModel.deleteComment(new IDataRequestListener() {
            @Override public void loadSuccess(Object object) {

                DatasUtil.createDeleteComment(commentId, circleId, new DatasUtil.refreshCallBack() {
                    @Override
                    public void relest(CircleItem newCircleItem) {
                        if (view != null) {
                            view.update2DeleteComment(circlePosition, commentId, newCircleItem);
                        }
                    }

                    @Override
                    public void fail(String errorCode, String desc) {
                        ToolUtils.toastShow(MyApplication.getContext(),desc, Gravity.CENTER);
                    }
                });

            }
        });
    }

    /**
     * Always requests VISIBLE and passes the config on to the view unchanged.
     */
    public void showEditTextBody(CommentConfig config) {
        if (view != null) {
            view.updateEditTextBodyVisible(View.VISIBLE, config);
        }
    }

    /**
     * Call when the view is torn down. Later callbacks then skip view updates, but error toasts
     * still appear.
     */
    public void recycle() {
        view = null;
    }

    /**
     * Makes no request: the click goes straight to the view if one is still attached.
     */
    @Override public void clickhead(int circlePosition, String circleId,String userId) {
        if (view != null) {
            view.update2clickhead(circlePosition,circleId,userId);
        }
    }

}

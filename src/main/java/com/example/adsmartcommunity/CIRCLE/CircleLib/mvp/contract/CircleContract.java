/*
 * Defines the contract between the circle feed screen and its presenter. Presenter methods are the
 * actions that the activity and the adapter trigger. View methods are the results the presenter
 * sends back, carrying the row index and the updated item so that a single row can be redrawn.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.contract;

import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentConfig;

import java.util.List;

/**
 * 社区圈的View与Presenter
 */
public interface CircleContract {

    interface View extends BaseView {
        void update2DeleteCircle(String circleId);
        void update2AddFavorite(int circlePosition, CircleItem item);
        void update2DeleteFavort(int circlePosition, CircleItem item);
        void update2AddComment(int circlePosition, CircleItem item);
        void update2DeleteComment(int circlePosition, String commentId, CircleItem item);
        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);
        /**
         * A non-null errorCode means failure, with desc as the message to show. loadType is echoed
         * back so the view knows whether to replace the list or append to it.
         */
        void update2loadData(int loadType, List<CircleItem> datas, int currnum, String errorCode, String desc);
        void update2clickhead(int circlePosition, String circleId, String userId);
    }

    interface Presenter extends BasePresenter {
        /**
         * currnum is -1 for the first page, otherwise the circle_number of the last loaded item.
         * An empty personalId means all users.
         */
        void loadData(int loadType, int currnum, String personalId);
        void deleteCircle(String circleId);
        void addFavort(int circlePosition, String circleId);
        void deleteFavort(int circlePosition, String favortId, String circleId);
        void deleteComment(int circlePosition, String commentId, String circleId);
        void clickhead(int circlePosition, String circleId, String userId);
    }
}

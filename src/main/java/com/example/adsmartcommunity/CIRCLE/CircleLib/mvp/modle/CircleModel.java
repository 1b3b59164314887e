/*
 * Backs each feed operation with the shared requestServer helper. That helper immediately reports
 * success to the given listener with a null result, on the caller's thread, before the method
 * returns.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.modle;

import com.example.adsmartcommunity.CIRCLE.CircleLib.listener.IDataRequestListener;

/**
 * 社区圈的Modle层：每一步都交给监听器，真正的请求由DatasUtil发出
 */
public class CircleModel {

    public void deleteCircle(final IDataRequestListener listener) {
        requestServer(listener);
    }

    public void addFavort(final IDataRequestListener listener) {
        requestServer(listener);
    }

    public void deleteFavort(final IDataRequestListener listener) {
        requestServer(listener);
    }

    public void addComment(final IDataRequestListener listener) {
        requestServer(listener);
    }

    public void deleteComment(final IDataRequestListener listener) {
        requestServer(listener);
    }

    private void requestServer(final IDataRequestListener listener) {
        // Success is reported synchronously with a null payload, so the listener must not expect
        // data here.
        listener.loadSuccess(null);
    }
}

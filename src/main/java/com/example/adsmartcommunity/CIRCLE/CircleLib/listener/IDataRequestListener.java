/*
 * Single callback that hands back a request's result as an Object.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.listener;

/**
 * Modle层接口,用于获取后台数据响应
 */
public interface IDataRequestListener {
    void loadSuccess(Object object);
}

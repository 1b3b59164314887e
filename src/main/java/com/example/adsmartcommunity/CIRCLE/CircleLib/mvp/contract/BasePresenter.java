package com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.contract;

/**
 * 基础
 */
public interface BasePresenter {
}

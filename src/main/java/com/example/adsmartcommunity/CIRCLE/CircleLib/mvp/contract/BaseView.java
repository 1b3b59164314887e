/*
 * Minimal view contract: report an error message, and show or hide loading.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.contract;

/**
 * 基础
 */
public interface BaseView {
    void showError(String message);//使用toast还是自定义的dialog
    void showLoading(String requestCode);
    void hideLoading();
}

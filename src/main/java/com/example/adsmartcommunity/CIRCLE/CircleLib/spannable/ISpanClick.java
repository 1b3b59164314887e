package com.example.adsmartcommunity.CIRCLE.CircleLib.spannable;

/**
 * Handles a tap on a span inside a list row; position identifies the row.
 */
public interface ISpanClick {
    /**
     * 处理item中的span的点击事件
     * @param position item的位置
     */
    void onClick(int position);
}

/*
 * Shows a post's photos as a vertical stack of horizontal rows, each holding up to three square
 * thumbnails. Every setList call discards the previous children and rebuilds the rows, and a null
 * or empty list hides the view. Example: five photos give two rows, one of three and one of two.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.PhotoInfo;

import java.util.List;

/**
 * 说说的图片：每行最多3张，加载缩略图
 */
public class MultiImageView extends LinearLayout {

    private static final int MAX_PER_ROW = 3;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<PhotoInfo> lists) {
        removeAllViews();
        if (lists == null || lists.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        // 单张图显示大一些
        int size = (int) ((lists.size() == 1 ? 160 : 80) * density);
        int margin = (int) (4 * density);
        LinearLayout row = null;
        for (int i = 0; i < lists.size(); i++) {
            // A new row starts at index 0, 3, 6 and so on, so row is never null when the first
            // image is added.
            if (i % MAX_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
            LayoutParams params = new LayoutParams(size, size);
            // The margin is only on the top and the right, which spaces images from each other and
            // from the row above.
            params.setMargins(0, margin, margin, 0);
            row.addView(imageView, params);
            // Glide loads the thumbnail URL into the cell, and the grey background shows until it
            // arrives.
            Glide.with(getContext()).load(lists.get(i).getThumUrl()).into(imageView);
        }
    }
}

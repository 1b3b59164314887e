/*
 * Lets the image picker draw its thumbnails through Glide, resizing only when both target sizes
 * are positive.
 */
package com.example.adsmartcommunity.Tools;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 图片选择器用Glide加载图片
 */
public class GlideLoadEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // A zero or negative size from the picker means Glide loads at its default size.
        if (resizeX > 0 && resizeY > 0) {
            Glide.with(context).load(uri).override(resizeX, resizeY).into(imageView);
        } else {
            Glide.with(context).load(uri).into(imageView);
        }
    }
}

/*
 * The base for one feed row. It looks up the views shared by every post and leaves the body area
 * to subclasses. The constructor finds the circle_viewstub first and calls initSubView with it
 * before looking up the shared views. A subclass therefore inflates or fills the stub according to
 * viewType. Fields are public because CircleAdapter binds them directly.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adsmartcommunity.R;

/**
 * 一条说说的公共部分；正文区域（ViewStub）由子类按viewType填充
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {

    public ImageView headIv;
    public TextView nameTv;
    public TextView contentTv;
    public TextView timeTv;
    public TextView addressTv;
    public TextView deleteBtn;
    public TextView snsBtn;
    public LinearLayout digCommentBody;
    public TextView favortTv;
    public View digLine;
    public LinearLayout commentList;

    public CircleViewHolder(View itemView, int viewType) {
        super(itemView);
        ViewStub viewStub = itemView.findViewById(R.id.circle_viewstub);
        // This runs inside the superclass constructor, before the subclass's field initializers
        // run. A subclass field that is assigned here must not also have an initializer, or that
        // initializer will overwrite it afterwards.
        initSubView(viewType, viewStub);

        headIv = itemView.findViewById(R.id.circle_head);
        nameTv = itemView.findViewById(R.id.circle_name);
        contentTv = itemView.findViewById(R.id.circle_content);
        timeTv = itemView.findViewById(R.id.circle_time);
        addressTv = itemView.findViewById(R.id.circle_address);
        deleteBtn = itemView.findViewById(R.id.circle_delete);
        snsBtn = itemView.findViewById(R.id.circle_sns);
        digCommentBody = itemView.findViewById(R.id.circle_dig_comment_body);
        favortTv = itemView.findViewById(R.id.circle_favort);
        digLine = itemView.findViewById(R.id.circle_dig_line);
        commentList = itemView.findViewById(R.id.circle_comments);
    }

    public abstract void initSubView(int viewType, ViewStub viewStub);
}

/*
 * A RecyclerView adapter that owns the list of CircleItem posts and binds each one into an
 * ImageViewHolder. CircleActivity edits the list through getDatas and then calls the notify
 * methods itself. Each bind fills in the author, text, time, place, photos, likes and comments. It
 * then wires taps to presenter calls: the head or name opens a profile feed, the delete button
 * deletes the post, and the action button opens a like/comment dialog. A tap on a comment deletes
 * it if the current user wrote it, and otherwise opens a reply. Ownership is decided by comparing
 * user ids with the current resident id from ADClient's shared instance.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.viewholder.ImageViewHolder;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.ActionItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentConfig;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.User;
import com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.presenter.CirclePresenter;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区圈列表：头像、名字、正文、图片、地点时间、赞和评论
 */
public class CircleAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    private Context context;
    private CirclePresenter presenter;
    /**
     * Created once and never replaced. getDatas hands out this same list, so any outside change
     * needs a matching notify call.
     */
    private List<CircleItem> datas = new ArrayList<>();

    public CircleAdapter(Context context, CirclePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public List<CircleItem> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.circle_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final CircleItem item = datas.get(position);
        final User user = item.getUser();
        // Read again on every bind. It decides whether the delete button shows, what a comment tap
        // does, and whether the dialog offers like or unlike.
        final String curUserId = ADClient.getSharedInstance().user.getResident_id();

        // The default head shows while the avatar loads and stays if the load fails.
        Glide.with(context).load(user.getHeadUrl()).placeholder(R.drawable.defaul_head)
                .error(R.drawable.defaul_head).into(holder.headIv);
        holder.nameTv.setText(user.getName());
        holder.contentTv.setText(item.getContent());
        // An empty post text hides the content view, so a photo-only post leaves no blank line.
        holder.contentTv.setVisibility(ToolUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        holder.timeTv.setText(item.getCreateTime());
        holder.addressTv.setText(item.getCreateAdriss());
        // Checked for null because the holder may leave multiImageView unset.
        if (holder.multiImageView != null) {
            holder.multiImageView.setList(item.getPhotos());
        }

        // 点头像或名字看这个人的社区圈
        View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position and ids are passed to the presenter, which reports back to
                // CircleActivity's update2clickhead.
                presenter.clickhead(position, item.getId(), user.getId());
            }
        };
        holder.headIv.setOnClickListener(headClick);
        holder.nameTv.setOnClickListener(headClick);

        // 自己的说说可以删除
        holder.deleteBtn.setVisibility(curUserId.equals(user.getId()) ? View.VISIBLE : View.GONE);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteCircle(item.getId());
            }
        });

        holder.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSnsDialog(position, item, curUserId);
            }
        });

        // 点赞的人
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < item.getFavorters().size(); i++) {
            // Names are joined with a full-width comma. For example, likers A and B give "A，B",
            // and the row reads "♥ A，B".
            names.append(i > 0 ? "，" : "").append(item.getFavorters().get(i).getUser().getName());
        }
        boolean hasFavort = item.getFavorters().size() > 0;
        boolean hasComment = item.getComments().size() > 0;
        holder.favortTv.setText("♥ " + names);
        holder.favortTv.setVisibility(hasFavort ? View.VISIBLE : View.GONE);
        // The divider shows only when both likes and comments exist. The enclosing body shows when
        // either one does.
        holder.digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);
        holder.digCommentBody.setVisibility(hasFavort || hasComment ? View.VISIBLE : View.GONE);

        // 评论：点别人的评论回复他，点自己的评论删除
        holder.commentList.removeAllViews();
        for (final CommentItem comment : item.getComments()) {
            User replyUser = comment.getToReplyUser();
            String text = comment.getUser().getName();
            // "回复 name" is added only when the reply target has a non-empty id. For example: "Li
            // 回复 Wang: ok".
            if (replyUser != null && !ToolUtils.isEmpty(replyUser.getId())) {
                text += " 回复 " + replyUser.getName();
            }
            TextView textView = new TextView(context);
            textView.setText(text + ": " + comment.getContent());
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, 4, 0, 4);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own comment deletes it at once, with no confirmation. Tapping
                    // anyone else's opens the box as a REPLY to that comment's author.
                    if (curUserId.equals(comment.getUser().getId())) {
                        presenter.deleteComment(position, comment.getId(), item.getId());
                    } else {
                        CommentConfig config = new CommentConfig();
                        config.circlePosition = position;
                        config.commentType = CommentConfig.Type.REPLY;
                        config.replyUser = comment.getUser();
                        presenter.showEditTextBody(config);
                    }
                }
            });
            holder.commentList.addView(textView);
        }
    }

    private void showSnsDialog(final int position, final CircleItem item, String curUserId) {
        // Null means the current user has not liked this post. Otherwise it is the id of their
        // like, which is needed to remove it.
        final String favortId = item.getCurUserFavortId(curUserId);
        final ActionItem favortAction = new ActionItem("赞");
        ActionItem commentAction = new ActionItem("评论");
        if (favortId != null) {
            // The first dialog entry becomes "取消" when the user has already liked the post, so the
            // same slot undoes the like.
            favortAction.setItemTv("取消");
        }
        new AlertDialog.Builder(context).setItems(new CharSequence[]{favortAction.mTitle, commentAction.mTitle},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the like/unlike entry, and any other index is "评论". A comment
                        // opens with PUBLIC type and no replyUser.
                        if (which == 0) {
                            if (favortId == null) {
                                presenter.addFavort(position, item.getId());
                            } else {
                                presenter.deleteFavort(position, favortId, item.getId());
                            }
                        } else {
                            CommentConfig config = new CommentConfig();
                            config.circlePosition = position;
                            config.commentType = CommentConfig.Type.PUBLIC;
                            presenter.showEditTextBody(config);
                        }
                    }
                }).show();
    }
}

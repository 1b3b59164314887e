/*
 * A list adapter base that inflates one row layout and lets a subclass fill each row in bindView.
 * getView asks ViewHolder.bind for a holder, reusing the one tagged on a recycled row when its
 * layout matches, then passes it with the row's item to bindView. bindView fills the row through
 * the holder's setters, which find each child view by id once and keep it for later calls.
 */
package com.example.adsmartcommunity.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 通用的Adapter，子类只需实现bindView
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    private ArrayList<T> mData;
    private int mLayoutRes;

    /**
     * The list is held by reference, so changes made to it show after notifyDataSetChanged.
     */
    public MyAdapter(ArrayList<T> mData, int mLayoutRes) {
        this.mData = mData;
        this.mLayoutRes = mLayoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getItem is not reached.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T obj);

    public static class ViewHolder {
        private SparseArray<View> mViews = new SparseArray<View>();
        private Context context;
        private View item;
        private int layoutRes;

        private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            item = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            // The tag is how bind later recognizes a recycled row as one of these holders.
            item.setTag(this);
        }

        //convertView是同一布局时复用，否则重新加载
        public static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
            ViewHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row is reused only when it carries a holder for the same layout. A row
            // from another layout, or one without a holder tag, causes a fresh inflation.
            if (holder == null || holder.layoutRes != layoutRes) {
                holder = new ViewHolder(context, parent, layoutRes);
            }
            return holder;
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = item.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public View getItemView() {
            return item;
        }

        public void setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
        }

        public void setImageResource(int id, int resId) {
            ImageView view = getView(id);
            view.setImageResource(resId);
        }

        public void setImageBitmap(int id, Bitmap bitmap) {
            ImageView view = getView(id);
            view.setImageBitmap(bitmap);
        }

        public void setImageUrl(int id, String url) {
            ImageView view = getView(id);
            // Glide is bound to the context the row was inflated with.
            Glide.with(context).load(url).into(view);
        }
    }
}

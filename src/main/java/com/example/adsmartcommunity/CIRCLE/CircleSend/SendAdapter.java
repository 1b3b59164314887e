/*
 * Shows the picked bitmaps in a GridView as square cells, each with a delete button that reports
 * its position through deletLis. The last bitmap in dataList is treated as the add tile and has no
 * delete button, so the caller must keep that tile at the end of the list.
 */
package com.example.adsmartcommunity.CIRCLE.CircleSend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.adsmartcommunity.R;

import java.util.List;

/*
    选中的图片，最后一张是"添加"图，其余的可以删除
 */
public class SendAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> dataList;
    private GridView gridView;
    /**
     * The adapter never changes dataList itself, so the listener is responsible for removing the
     * item and calling notifyDataSetChanged.
     */
    private deletLis deletLis;

    public interface deletLis {
        void removeData(int position);
    }

    public SendAdapter(Context context, List<Bitmap> dataList, GridView gridView, deletLis deletLis) {
        this.context = context;
        this.dataList = dataList;
        this.gridView = gridView;
        this.deletLis = deletLis;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.send_grid_item, null);
        }
        // 正方形的格子
        int width = gridView.getColumnWidth();
        // getColumnWidth returns 0 before the grid has been laid out, so the cell keeps its
        // layout's own size until a later getView call has a real width.
        if (width > 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        }
        ImageView img = convertView.findViewById(R.id.send_item_img);
        View delete = convertView.findViewById(R.id.send_item_delete);
        img.setImageBitmap(dataList.get(position));
        // With 4 bitmaps, positions 0 to 2 show the delete button and position 3, the add tile,
        // hides it.
        delete.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this view was bound is reported, so the listener must
                // refresh the adapter after each removal to keep later positions right.
                deletLis.removeData(position);
            }
        });
        return convertView;
    }
}

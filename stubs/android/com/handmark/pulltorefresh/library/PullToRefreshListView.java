// Stand-in for the PullToRefresh library (not served by any registry): the ListView kind, with one header row above the items.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header here is a plain text row shown at rest, while the library's loading header stays
 * hidden until a pull or a refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView header;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pad, 0, pad);
        header.setText("下拉刷新");
        // Not selectable: a tap on the header never reaches the item listeners.
        list.addHeaderView(header, null, false);
        return list;
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        header.setText(refreshing ? "正在刷新..." : "下拉刷新");
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        return list.getChildCount() == 0 || adapter == null
                || list.getLastVisiblePosition() >= adapter.getCount() - 1;
    }
}

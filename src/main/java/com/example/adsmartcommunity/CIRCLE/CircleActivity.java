/*
 * Shows a feed of community-circle posts. An empty "personal" extra lists everyone's posts, and a
 * user id lists only that user's posts. Loading and every change go through CirclePresenter, which
 * reports back through the CircleContract.View callbacks. Each callback posts its work to the UI
 * thread before it touches the adapter's list. Paging works like this: refresh() asks for the
 * first page with cursor -1, and reaching the bottom asks for the next page using the last item's
 * circle_number. isLoading stops requests from overlapping, and noMore stops paging after a page
 * comes back empty. The comment box at the bottom is opened and closed through
 * updateEditTextBodyVisible, and the CommentConfig it stores decides which post the send button
 * comments on.
 */
package com.example.adsmartcommunity.CIRCLE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.CircleAdapter;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CircleItem;
import com.example.adsmartcommunity.CIRCLE.CircleLib.bean.CommentConfig;
import com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.contract.CircleContract;
import com.example.adsmartcommunity.CIRCLE.CircleLib.mvp.presenter.CirclePresenter;
import com.example.adsmartcommunity.CIRCLE.CircleSend.CircleSendActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.ToolUtils;

import java.util.List;

/*
    社区圈：不带personal是所有人的，带personal是某个住户的
 */
public class CircleActivity extends BaseAppCompatActivity implements CircleContract.View {

    /**
     * Both load types are passed to the presenter and come back in update2loadData: a pull refresh
     * replaces the list, and an upload refresh appends a page.
     */
    private static final int TYPE_PULLREFRESH = 1;
    private static final int TYPE_UPLOADREFRESH = 2;
    /**
     * A RESULT_OK from the publish screen under this code triggers a full refresh, so the new post
     * appears.
     */
    private static final int REQUEST_CODE_SEND = 1;

    private String personal;
    private CirclePresenter presenter;
    private CircleAdapter circleAdapter;
    private RecyclerView recyclerView;
    private LinearLayout editTextBody;
    private EditText editText;
    /**
     * Set only by updateEditTextBodyVisible. It is null while the box is hidden, and the send
     * button reads its circlePosition.
     */
    private CommentConfig commentConfig;
    /**
     * Set true just before each loadData call and cleared in update2loadData, on success and on
     * error alike.
     */
    private boolean isLoading = false;
    /**
     * Recomputed on every successful load as "this page was empty", so a later refresh that
     * returns items turns paging back on.
     */
    private boolean noMore = false;
    /**
     * The y of the last ACTION_DOWN, used to measure how far a finger dragged down for
     * pull-to-refresh.
     */
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity);
        personal = getIntent().getStringExtra("personal");
        // Normalised so that loadData and the personal.equals(userId) check in update2clickhead
        // never see null.
        if (personal == null) personal = "";
        // Created before initView because the adapter built there needs the presenter.
        presenter = new CirclePresenter(this);
        initView();
        refresh();
    }

    private void initView() {
        titleView.setTitle("社区圈");
        titleView.setRightText("发布");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                startActivityForResult(new Intent(CircleActivity.this, CircleSendActivity.class), REQUEST_CODE_SEND);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
        });

        editTextBody = findViewById(R.id.circle_edit_body);
        editText = findViewById(R.id.circle_edit);
        findViewById(R.id.circle_edit_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a comment made only of spaces is rejected by the empty check below.
                String content = editText.getText().toString().trim();
                if (ToolUtils.isEmpty(content)) {
                    ToolUtils.toastShow(CircleActivity.this, "评论内容不能为空", Gravity.CENTER);
                    return;
                }
                // The target post is taken from the row index the box was opened for. Its id goes
                // to the presenter with the config.
                CircleItem item = circleAdapter.getDatas().get(commentConfig.circlePosition);
                presenter.addComment(content, commentConfig, item.getId());
                editText.setText("");
                // Hiding the box also resets commentConfig to null and closes the keyboard.
                updateEditTextBodyVisible(View.GONE, null);
            }
        });

        recyclerView = findViewById(R.id.circle_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        circleAdapter = new CircleAdapter(this, presenter);
        recyclerView.setAdapter(circleAdapter);
        // 到底加载下一页，以最后一条的circle_number为起点
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                List<CircleItem> datas = circleAdapter.getDatas();
                // canScrollVertically(1) is false only at the bottom edge. The size check makes
                // sure there is a last item to take the cursor from. Example: if the last item has
                // circle_number 57, this calls loadData(2, 57, personal).
                if (!isLoading && !noMore && datas.size() > 0 && !recyclerView.canScrollVertically(1)) {
                    isLoading = true;
                    presenter.loadData(TYPE_UPLOADREFRESH, datas.get(datas.size() - 1).getCircle_number(), personal);
                }
            }
        });
        // 在顶部往下拉刷新；点列表时收起评论框
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // ACTION_DOWN records the start point and closes an open comment box, so tapping
                // the list dismisses the keyboard.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = e.getY();
                    if (editTextBody.getVisibility() == View.VISIBLE) {
                        updateEditTextBodyVisible(View.GONE, null);
                    }
                } else if (e.getAction() == MotionEvent.ACTION_UP && !rv.canScrollVertically(-1)
                        && e.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
                    // This fires only when the list is already at the top and the finger moved
                    // down more than 80dp. At density 3 that means more than 240 px.
                    refresh();
                }
                // Returning false leaves every event to the RecyclerView, so normal scrolling and
                // item clicks still work.
                return false;
            }
        });
    }

    private void refresh() {
        // Marking the load as running keeps the scroll listener from starting a page load while
        // the first page is pending.
        isLoading = true;
        presenter.loadData(TYPE_PULLREFRESH, -1, personal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEND && resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.recycle();
        super.onDestroy();
    }

    // 以下回调来自子线程，回到主线程更新界面
    @Override
    public void update2loadData(final int loadType, final List<CircleItem> datas, int currnum, final String errorCode, final String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the error check, so a failed load does not block later scrolls or
                // refreshes.
                isLoading = false;
                if (errorCode != null) {
                    ToolUtils.toastShow(CircleActivity.this, desc, Gravity.CENTER);
                    return;
                }
                if (loadType == TYPE_PULLREFRESH) {
                    // A pull refresh drops the old rows before the new first page is added. Other
                    // load types append.
                    circleAdapter.getDatas().clear();
                }
                circleAdapter.getDatas().addAll(datas);
                // An empty page marks the end of the feed. Example: a 0-item reply sets noMore,
                // and the bottom of the list stops asking for more.
                noMore = datas.isEmpty();
                circleAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateItem(final int circlePosition, final CircleItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CircleItem> datas = circleAdapter.getDatas();
                // The row is replaced only if it is still the same post, by id, at that index. If
                // a refresh or a delete shifted the list since the request, nothing is changed.
                // Only that one row is redrawn.
                if (item != null && circlePosition < datas.size() && datas.get(circlePosition).getId().equals(item.getId())) {
                    datas.set(circlePosition, item);
                    circleAdapter.notifyItemChanged(circlePosition);
                }
            }
        });
    }

    @Override
    public void update2AddFavorite(int circlePosition, CircleItem item) {
        updateItem(circlePosition, item);
    }

    @Override
    public void update2DeleteFavort(int circlePosition, CircleItem item) {
        updateItem(circlePosition, item);
    }

    @Override
    public void update2AddComment(int circlePosition, CircleItem item) {
        updateItem(circlePosition, item);
    }

    @Override
    public void update2DeleteComment(int circlePosition, String commentId, CircleItem item) {
        updateItem(circlePosition, item);
    }

    @Override
    public void update2DeleteCircle(final String circleId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CircleItem> datas = circleAdapter.getDatas();
                // Finds the first post with this id, removes it and stops. An id that is not in
                // the list leaves everything unchanged.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getId().equals(circleId)) {
                        datas.remove(i);
                        circleAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void update2clickhead(int circlePosition, String circleId, String userId) {
        // 已经在看这个人的社区圈
        if (personal.equals(userId)) return;
        // Opens a new instance of this screen filtered to that user, stacked on top of the current
        // one.
        Intent intent = new Intent(this, CircleActivity.class);
        intent.putExtra("personal", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig config) {
        // Each call replaces the stored config, so hiding with null also forgets which post was
        // targeted.
        commentConfig = config;
        editTextBody.setVisibility(visibility);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visibility == View.VISIBLE) {
            // Showing the box needs a non-null config. A REPLY shows "回复<name>:" as the hint, and
            // any other type shows "评论".
            editText.setHint(config.commentType == CommentConfig.Type.REPLY ? "回复" + config.replyUser.getName() + ":" : "评论");
            editText.requestFocus();
            // Focus is requested first, because the keyboard attaches to the focused editor.
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // The keyboard is closed through the editor's window token.
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void showError(String message) {
        ToolUtils.toastShow(this, message, Gravity.CENTER);
    }

    /**
     * Loading is not shown on this screen. These two callbacks exist only to satisfy the view
     * contract.
     */
    @Override
    public void showLoading(String requestCode) {
    }

    @Override
    public void hideLoading() {
    }
}

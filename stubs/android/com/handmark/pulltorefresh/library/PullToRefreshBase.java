// Stand-in for the PullToRefresh library (not served by any registry): a view around a scrolling child that reports pulls down at its top and up at its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library's version, a LinearLayout that slides a loading header or footer into view
 * while pulling, this stub is a FrameLayout whose child never moves, and a pull counts only on
 * release, at least 40dp vertically from where the finger went down.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * The library also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY; this stub has only
     * these two.
     */
    public enum Mode { PULL_FROM_START, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, DOWN = 1, UP = 2;

    private final T refreshableView;
    private final int touchSlop;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float startY;
    private int pulling = NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 40 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows whether a refresh is running; the list's header row says so. */
    protected abstract void onRefreshingChanged(boolean refreshing);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends the refreshing state, so the next pull is reported again. */
    public final void onRefreshComplete() {
        refreshing = false;
        onRefreshingChanged(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - startY);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = NONE;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - startY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE) {
                    startPull(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int pulled = pulling;
                pulling = NONE;
                if (pulled == DOWN && dy >= pullDistance) {
                    refresh(true);
                } else if (pulled == UP && -dy >= pullDistance) {
                    refresh(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = NONE;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startPull(float dy) {
        if (refreshing || listener == null || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && isReadyForPullStart()) {
            pulling = DOWN;
        } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
            pulling = UP;
        }
        return pulling != NONE;
    }

    private void refresh(boolean down) {
        refreshing = true;
        onRefreshingChanged(true);
        if (down) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}

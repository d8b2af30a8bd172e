// Stand-in for XRefreshView (com.andview.refreshview): pull-to-refresh around one content view. A
// custom header sits above the content; pulling the content down from its top by more than the
// header's height and letting go starts a refresh until stopRefresh().
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends FrameLayout {

    /** True from the release that starts a refresh until stopRefresh(). */
    public boolean mPullRefreshing;

    private boolean pullRefreshEnable = true;
    private boolean moveForHorizontal;
    private View header;
    private IHeaderCallBack headerCallBack;
    private SimpleXRefreshListener listener;
    private final int touchSlop;
    private float downX, downY;
    private int offset;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Pull-up loading is not offered by this stand-in; only turning it off is accepted. */
    public void setPullLoadEnable(boolean enable) {
        // Passing true throws in this stub, unlike the XRefreshView library, which turns on
        // pull-up loading with a footer.
        if (enable) {
            throw new UnsupportedOperationException("pull-up loading is not supported");
        }
    }

    /** When set, a mostly horizontal drag is left to the content (e.g. horizontal lists). */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setCustomHeaderView(View headerView) {
        if (!(headerView instanceof IHeaderCallBack)) {
            throw new RuntimeException("headerView must implement IHeaderCallBack");
        }
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        headerCallBack = (IHeaderCallBack) headerView;
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        if (headerCallBack != null) {
            headerCallBack.onStateFinish(true);
        }
        postDelayed(() -> {
            if (!mPullRefreshing) {
                moveTo(0);
                if (headerCallBack != null) {
                    headerCallBack.onStateNormal();
                }
            }
        }, 300);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, -header.getMeasuredHeight(), r - l, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (moveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                return pullRefreshEnable && !mPullRefreshing && header != null && dy > touchSlop
                        && !contentView().canScrollVertically(-1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null || mPullRefreshing) {
            return super.onTouchEvent(ev);
        }
        int headerHeight = headerCallBack.getHeaderHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(Math.max(0, (int) ((ev.getY() - downY) / 2)));
                if (offset >= headerHeight) {
                    headerCallBack.onStateReady();
                } else {
                    headerCallBack.onStateNormal();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mPullRefreshing = true;
                    moveTo(headerHeight);
                    headerCallBack.onStateRefreshing();
                    if (listener != null) {
                        listener.onRefresh(true);
                    }
                } else {
                    moveTo(0);
                    headerCallBack.onStateNormal();
                }
                return true;
            default:
                return true;
        }
    }

    private View contentView() {
        return getChildAt(0) == header ? getChildAt(1) : getChildAt(0);
    }

    private void moveTo(int offset) {
        this.offset = offset;
        scrollTo(0, -offset);
    }

    /** The listener XRefreshView calls; the page overrides what it handles. */
    public abstract static class SimpleXRefreshListener {

        public abstract void onRefresh(boolean isPullDown);
    }
}

// Stand-in for XRefreshView's XScrollView (com.andview.refreshview): a ScrollView that reports its
// scroll offsets and touch-scroll state to one listener.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

    private OnScrollListener listener;
    private int scrollState = SCROLL_STATE_IDLE;

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int state = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                ? SCROLL_STATE_IDLE : SCROLL_STATE_TOUCH_SCROLL;
        if (state != scrollState) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(this, state, !canScrollVertically(1));
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {

        void onScroll(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(ScrollView view, int scrollState, boolean arriveBottom);
    }
}

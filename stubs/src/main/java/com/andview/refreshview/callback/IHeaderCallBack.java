// Stand-in for XRefreshView (com.andview.refreshview): what a pull-to-refresh header is told.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    /** Pulled less than the header height: releasing springs back. */
    void onStateNormal();

    /** Pulled past the header height: releasing refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    int getHeaderHeight();
}

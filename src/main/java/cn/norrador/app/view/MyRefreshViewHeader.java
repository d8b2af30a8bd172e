/*
 * Builds the header in code as a centered row holding a progress bar and a hint label. The refresh
 * view calls the IHeaderCallBack methods as a pull moves through normal, ready, refreshing and
 * finished. Each call sets the spinner's visibility and the label's text.
 */
package cn.norrador.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * 下拉刷新的头部：提示文字随状态变化，刷新中显示进度圈
 */
public class MyRefreshViewHeader extends LinearLayout implements IHeaderCallBack {

    private final ProgressBar progressBar;
    private final TextView hintText;
    private final int headerHeight;

    public MyRefreshViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 60dp in pixels: at density 1.5 (hdpi) that is 90 px, used as both the reported header
        // height and the minimum height.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        setMinimumHeight(headerHeight);

        progressBar = new ProgressBar(context);
        // The spinner is half the header height, 45 px at hdpi, and the label's left padding is a
        // third of that, 15 px.
        int size = headerHeight / 2;
        addView(progressBar, new LayoutParams(size, size));

        hintText = new TextView(context);
        hintText.setTextColor(Color.GRAY);
        hintText.setTextSize(14);
        hintText.setPadding(size / 3, 0, 0, 0);
        addView(hintText);
        // Starting in the normal state hides the spinner and sets the first hint before any pull.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        progressBar.setVisibility(View.GONE);
        hintText.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        progressBar.setVisibility(View.GONE);
        hintText.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        hintText.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        progressBar.setVisibility(View.GONE);
        hintText.setText(success ? "刷新完成" : "刷新失败");
    }

    /**
     * Returns the fixed 60dp value, not the measured height.
     */
    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }
}

/*
 * Shows the R.layout.activity_loading layout as an alert dialog that a tap outside dismisses. On
 * each show it sizes its window to half the display width and wrapped height, centred.
 */
package cn.norrador.app.publish.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.norrador.app.R;

/**
 * 加载圈自定义dialog
 */

public class LoadingDialog extends AlertDialog {
    private Context context;


    public LoadingDialog(@NonNull Context context) {
        // Theme 0 makes AlertDialog fall back to the alert dialog theme of the context.
        this(context, 0);
    }

    protected LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupView(context);
    }

    private void setupView(Context context) {
        this.context = context;
        View v   = LayoutInflater.from(context).inflate(R.layout.activity_loading, null);
        setView(v);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void show() {
        super.show();
        //获取屏幕宽、高用
        int width =  getWindow().
                getWindowManager().getDefaultDisplay().getWidth()/2;
        // The width is half the display by integer division, so a 1080 px display gives 540. The
        // params are edited and then set back on the window so the new size applies.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

    }
}

package cn.norrador.app.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings of one activity.
 */
public class ScreenSettingUtil {

    private final Activity activity;

    public ScreenSettingUtil(Activity activity) {
        this.activity = activity;
    }

    /** Lets the content draw under a translucent status bar, or turns that off. */
    public void setTranslucentStatus(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

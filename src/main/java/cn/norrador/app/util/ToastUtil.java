/*
 * One shared instance shows short and long toasts; show is the short form and showError the long
 * one, and every path ends in the static show(text, duration).
 */
package cn.norrador.app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrador.app.MainApp;

/**
 * Toasts on the application context, shown on the main thread from any thread.
 */
public class ToastUtil {

    private static final ToastUtil INSTANCE = new ToastUtil();

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void show(String text) {
        showShort(text);
    }

    public void showError(String text) {
        showLong(text);
    }

    public void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * On the main thread the toast runs at once; from any other thread it is posted to the main
     * looper, since a Toast must be made on a thread with a looper.
     */
    static void show(String text, int duration) {
        // The application context is used, so a pending toast holds no activity.
        Runnable r = () -> Toast.makeText(MainApp.getInstance(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}

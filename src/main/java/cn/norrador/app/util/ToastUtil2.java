package cn.norrador.app.util;

import android.widget.Toast;

public class ToastUtil2 {

    public static void show(String text) {
        ToastUtil.show(text, Toast.LENGTH_SHORT);
    }
}

package com.netease.nim.uikit;

import cn.norrador.app.MainApp;

/**
 * What the UIKit knows of the logged-in user: the app's own user id.
 */
public class CacheUtil {

    public static String getUserid() {
        return MainApp.getInstance().getUserid();
    }
}

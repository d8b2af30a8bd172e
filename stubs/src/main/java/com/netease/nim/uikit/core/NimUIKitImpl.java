// Stand-in for NIM UIKit's NimUIKitImpl: the UIKit's registered plug-ins (this app registers none).
package com.netease.nim.uikit.core;

import com.netease.nim.uikit.plugin.CustomPushContentProvider;

public class NimUIKitImpl {
    private static CustomPushContentProvider customPushContentProvider;

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }
}

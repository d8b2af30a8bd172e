// Stand-in for NIM UIKit (com.netease.nim.uikit.common.util.storage.StorageUtil): folders per
// StorageType under one root (the app's external files folder, else its internal files folder),
// set by init() when the app starts, as NimUIKit.init does (or by the first call with a Context).
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class StorageUtil {
    private static String root;

    public static void init(Context context, String sdkStorageRoot) {
        File dir = context.getExternalFilesDir(null);
        root = sdkStorageRoot != null ? sdkStorageRoot
                : (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/nim/";
    }

    public static String getDirectoryByDirType(StorageType type) {
        if (root == null) {
            return null;
        }
        File dir = new File(root, type.path);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getWritePath(Context context, String fileName, StorageType type) {
        return directory(context, type) + fileName;
    }

    public static boolean hasEnoughSpaceForWrite(Context context, StorageType type, boolean showTip) {
        boolean enough = new File(directory(context, type)).getUsableSpace() >= type.minFreeBytes;
        if (!enough && showTip) {
            Toast.makeText(context, "存储空间不足", Toast.LENGTH_SHORT).show();
        }
        return enough;
    }

    private static String directory(Context context, StorageType type) {
        if (root == null) {
            init(context, null);
        }
        return getDirectoryByDirType(type);
    }
}

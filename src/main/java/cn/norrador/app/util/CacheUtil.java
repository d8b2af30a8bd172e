package cn.norrador.app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: the files in its internal cache folder (image cache, WebView cache, …).
 */
public class CacheUtil {
    private static final CacheUtil instance = new CacheUtil();

    public static CacheUtil getInstance() {
        return instance;
    }

    public void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** Deletes everything inside dir, keeping dir itself. */
    static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}

package cn.norrador.app.util;

import android.content.Context;

/**
 * Clears the data the app keeps on external storage: its external cache folder and its external
 * files folder (downloads, recorded media, NIM attachments).
 */
public class DataCleaner {
    private final Context context;

    private DataCleaner(Context context) {
        this.context = context;
    }

    public static DataCleaner getInstance(Context context) {
        return new DataCleaner(context.getApplicationContext());
    }

    public void clearAll() {
        CacheUtil.deleteContents(context.getExternalCacheDir());
        CacheUtil.deleteContents(context.getExternalFilesDir(null));
    }
}

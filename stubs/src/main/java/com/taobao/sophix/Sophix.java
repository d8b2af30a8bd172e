// Stand-in for the Sophix hot-fix SDK's entry point (com.taobao.sophix): the host app hands it its
// context at start; it holds the patch manager, the app's secrets from manifest <meta-data> and the
// resource patch loaded into this process.
package com.taobao.sophix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taobao.sophix.patch.ResPatch;

public class Sophix {
    private static final Sophix INSTANCE = new Sophix();

    private PatchManager patchManager;
    ResPatch resPatch;

    public static Sophix getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        patchManager = new PatchManager(context.getApplicationContext());
        resPatch = null;
    }

    public PatchManager getPatchManager() {
        return patchManager;
    }

    public Object getResPatch() {
        return resPatch;
    }

    /** The value of the app's manifest {@code <meta-data android:name=name>}, null when absent. */
    public String getMetaData(String name) {
        Context context = patchManager.context;
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? null : data.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

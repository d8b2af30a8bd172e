// Stand-in for the Sophix SDK's patch manager: keeps this app's patch version, mode, device id and
// patch files in its private storage, and loads patches into the process's record.
package com.taobao.sophix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.model.PatchQuery;
import com.taobao.sophix.patch.CallbackHelper;
import com.taobao.sophix.patch.PatchState;
import com.taobao.sophix.patch.ResPatch;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PatchManager {
    public final Context context;
    /** PATCH_DEBUG loads any patch the server offers, leaving the stored version alone. */
    public PatchState.Mode patchMode = PatchState.Mode.PATCH_NORMAL;
    private final SharedPreferences prefs;
    private final Storage storage;

    PatchManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("sophix", Context.MODE_PRIVATE);
        storage = new Storage(new File(context.getFilesDir(), "hotfix"));
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid()) {
                    return context.getPackageName().equals(p.processName);
                }
            }
        }
        return false;
    }

    public PatchQuery buildQuery(int patchVersion) {
        PatchQuery query = new PatchQuery();
        query.appId = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(query.appId, 0);
            query.appVersion = info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            query.appVersion = "0";
        }
        query.patchVersion = patchVersion;
        query.deviceId = prefs.getString("device_id", null);
        if (query.deviceId == null) {
            query.deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", query.deviceId).apply();
        }
        query.info = "model=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK_INT;
        return query;
    }

    public Storage getStorage() {
        return storage;
    }

    public PatchState.Mode getPatchMode() {
        return patchMode;
    }

    public int getPatchVersion() {
        return prefs.getInt("patch_version", 0);
    }

    public void setPatchVersion(int patchVersion) {
        prefs.edit().putInt("patch_version", patchVersion).apply();
    }

    /**
     * A running process cannot swap its code: the patch file stays in the patch folder and this
     * process is marked as having loaded a patch, so a newer one waits for a restart.
     */
    public void loadPatch(String patchFile, int patchVersion, PatchCallback callback, boolean notify) {
        ResPatch resPatch = new ResPatch();
        resPatch.loaded = new File(patchFile).isFile();
        Sophix.getInstance().resPatch = resPatch;
        if (notify) {
            CallbackHelper.notifyResult(callback, resPatch.loaded ? 1 : 13,
                    resPatch.loaded ? "patch loaded: " + patchFile : "patch file not found.", patchVersion);
        }
    }

    /** Deletes the downloaded patches and forgets the patch version. */
    public void cleanPatch() {
        File[] files = storage.getPatchDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        prefs.edit().remove("patch_version").apply();
    }

    public static class Storage {
        private final File patchDir;

        Storage(File patchDir) {
            this.patchDir = patchDir;
        }

        public File getPatchDir() {
            patchDir.mkdirs();
            return patchDir;
        }
    }
}

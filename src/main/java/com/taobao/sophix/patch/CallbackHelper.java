package com.taobao.sophix.patch;

import com.taobao.sophix.Sophix;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.util.Log2;

/**
 * Hands a patch step's result code and message to the caller's callback, if any.
 */
public class CallbackHelper {

    /** For results about no particular patch: reports the app's current patch version. */
    public static void notifyResult(PatchCallback callback, int code, String msg) {
        notifyResult(callback, code, msg, Sophix.getInstance().getPatchManager().getPatchVersion());
    }

    public static void notifyResult(PatchCallback callback, int code, String msg, int patchVersion) {
        Log2.debug("CallbackHelper", "notifyResult", "code", code, "msg", msg, "patchVersion", patchVersion);
        if (callback != null) {
            callback.onResult(code, msg, patchVersion);
        }
    }
}

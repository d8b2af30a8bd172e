// Stand-in for the Sophix SDK's patch callback (an AIDL interface there): receives the result code,
// message and patch version of each step of querying, downloading and loading a patch.
package com.taobao.sophix.aidl;

public interface PatchCallback {
    void onResult(int code, String msg, int patchVersion);
}

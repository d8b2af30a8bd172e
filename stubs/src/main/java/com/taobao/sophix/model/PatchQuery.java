// Stand-in for the Sophix SDK's patch query: who asks (app, version, device) and for which patch.
package com.taobao.sophix.model;

public class PatchQuery {
    public String appId;
    public String appVersion;
    public int patchVersion;
    public String deviceId;
    /** Device details sent as the x-hotfix-info header. */
    public String info;
}

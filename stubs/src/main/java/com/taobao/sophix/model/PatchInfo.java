// Stand-in for the Sophix SDK's patch info: the server's answer to a patch query.
package com.taobao.sophix.model;

public class PatchInfo {
    public int errorCode;
    public long fileSize;
    public String fileToken;
    public String fileUrl;
    public int patchVersion;
    public String fileHmac;
    public boolean hasUpdate;
    public boolean timestampUpdated;
    public boolean verified;

    public PatchInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public String toString() {
        return "PatchInfo{errorCode=" + errorCode + ", patchVersion=" + patchVersion + ", fileUrl=" + fileUrl
                + ", fileSize=" + fileSize + ", hasUpdate=" + hasUpdate + ", verified=" + verified + "}";
    }
}

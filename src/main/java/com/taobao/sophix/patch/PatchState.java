package com.taobao.sophix.patch;

public class PatchState {

    public enum Mode {
        /** Only patches newer than the stored version are loaded, and their version is stored. */
        PATCH_NORMAL,
        /** Any offered patch is loaded, for trying patches out; the stored version stays. */
        PATCH_DEBUG
    }
}

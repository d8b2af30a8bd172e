package com.taobao.sophix.patch;

/**
 * A patch loaded into the running process; a newer patch has to wait for the app's restart.
 */
public class ResPatch {
    public boolean loaded;
}

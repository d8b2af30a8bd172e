// Stand-in for NIM UIKit (com.netease.nim.uikit.common.util.storage): the kinds of files the app
// writes, each with its folder under the storage root and the free space a write needs.
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_TEMP("temp/", 10L * 1024 * 1024),
    TYPE_VIDEO("video/", 50L * 1024 * 1024);

    final String path;
    final long minFreeBytes;

    StorageType(String path, long minFreeBytes) {
        this.path = path;
        this.minFreeBytes = minFreeBytes;
    }
}

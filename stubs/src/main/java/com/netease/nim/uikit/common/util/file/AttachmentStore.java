// Stand-in for NIM UIKit (com.netease.nim.uikit.common.util.file.AttachmentStore): file helpers
// for attachments; clearTempDir empties a temp folder.
package com.netease.nim.uikit.common.util.file;

import java.io.File;

public class AttachmentStore {

    public static void clearTempDir(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearTempDir(file.getPath());
                }
                file.delete();
            }
        }
    }
}

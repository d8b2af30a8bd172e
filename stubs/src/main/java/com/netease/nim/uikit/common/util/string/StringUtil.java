// Stand-in for NIM UIKit (com.netease.nim.uikit.common.util.string.StringUtil): string helpers.
package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

public class StringUtil {

    /** A random UUID in its 36-character form, used for unique file names. */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }
}

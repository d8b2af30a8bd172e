// Stand-in for APICloud's text helper (com.uzmap.pkg.common.text).
package com.uzmap.pkg.common.text;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}

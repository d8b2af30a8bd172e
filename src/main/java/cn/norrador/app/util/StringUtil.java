/*
 * Passes string splitting through to SplitUtil, with its same handling of null and empty text.
 */
package cn.norrador.app.util;

import java.util.List;

public class StringUtil {

    public static List<String> split(String text, String separator) {
        return SplitUtil.split(text, separator);
    }
}

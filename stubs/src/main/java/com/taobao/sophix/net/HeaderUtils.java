// Stand-in for the Sophix SDK's header helper.
package com.taobao.sophix.net;

import java.util.List;
import java.util.Map;

public class HeaderUtils {
    /** The first value of the header, names compared ignoring case; null when absent. */
    public static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
        }
        return null;
    }
}

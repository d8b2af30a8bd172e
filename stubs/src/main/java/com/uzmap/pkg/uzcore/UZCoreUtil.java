// Stand-in for APICloud's engine utilities (com.uzmap.pkg.uzcore): the engine's requests share the
// WebView cookie store with its pages.
package com.uzmap.pkg.uzcore;

import android.webkit.CookieManager;

public class UZCoreUtil {
    /** The cookies stored for url, as a Cookie header value; null when there are none. */
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}

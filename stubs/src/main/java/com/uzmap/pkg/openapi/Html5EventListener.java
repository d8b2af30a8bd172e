// Stand-in for the APICloud H5 engine (com.uzmap.pkg.openapi): a listener for one page event,
// registered by name with ExternalActivity.addHtml5EventListener.
package com.uzmap.pkg.openapi;

public abstract class Html5EventListener {
    private final String name;

    public Html5EventListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Called on the main thread with the page's view and the event's JSON (a JSONObject).
     */
    public abstract void onReceive(WebViewProvider webViewProvider, Object extra);
}

// Stand-in for the APICloud H5 engine (com.uzmap.pkg.openapi): the page view an event came from,
// handed to Html5EventListener.onReceive (ExternalActivity's WebView).
package com.uzmap.pkg.openapi;

public interface WebViewProvider {
}

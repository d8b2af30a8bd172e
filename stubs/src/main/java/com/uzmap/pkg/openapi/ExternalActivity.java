// Stand-in for the APICloud H5 engine (com.uzmap.pkg.openapi.ExternalActivity): loads the
// "startUrl" extra in a WebView and keeps the Html5EventListeners by name. A page's event arrives
// through the JavaScript bridge "uzEngine" (uzEngine.sendEvent(name, json)) and is dispatched to
// the listener of that name on the main thread; sendEventToHtml5 hands an event, as the engine's
// app-wide events go, to every open page as a DOM CustomEvent (name, detail = the JSON) by
// evaluateJavascript.
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ExternalActivity extends Activity {
    private static final Set<ExternalActivity> open = Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<String, Html5EventListener> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PageView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new PageView(this);
        pageView.getSettings().setJavaScriptEnabled(true);
        pageView.getSettings().setDomStorageEnabled(true);
        pageView.setWebViewClient(new WebViewClient());
        pageView.addJavascriptInterface(new Bridge(), "uzEngine");
        setContentView(pageView);
        open.add(this);
        String startUrl = getIntent().getStringExtra("startUrl");
        if (startUrl != null) {
            pageView.loadUrl(startUrl);
        }
    }

    public void addHtml5EventListener(Html5EventListener listener) {
        listeners.put(listener.getName(), listener);
    }

    public void removeAllHtml5EventListener() {
        listeners.clear();
    }

    public void sendEventToHtml5(String name, JSONObject extra) {
        String js = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(name) + ",{detail:" + extra + "}))";
        for (ExternalActivity page : open.toArray(new ExternalActivity[0])) {
            page.pageView.evaluateJavascript(js, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        open.remove(this);
        pageView.destroy();
    }

    /** The object the page calls; JavaScript runs it on a background thread. */
    public class Bridge {
        @JavascriptInterface
        public void sendEvent(String name, String json) {
            final JSONObject extra;
            try {
                extra = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mainHandler.post(() -> {
                Html5EventListener listener = listeners.get(name);
                if (listener != null) {
                    listener.onReceive(pageView, extra);
                }
            });
        }
    }

    private static class PageView extends WebView implements WebViewProvider {
        PageView(Context context) {
            super(context);
        }
    }
}

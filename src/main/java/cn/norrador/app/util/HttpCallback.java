package cn.norrador.app.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of an HttpClient request. parseNetworkResponse runs on the network thread and its
 * result is handed to onResponse on the main thread; failures and non-2xx replies go to onError,
 * also on the main thread.
 */
public abstract class HttpCallback {

    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }

    public abstract void onResponse(Object response, int id);

    public abstract void onError(Call call, Exception e, int id);
}

/*
 * A single instance per process, built from the first context passed, keeps videos in a video
 * folder under the app cache, each named after its URL's hash. getProxyUrl returns the finished
 * file's URI, or starts a download through HttpClient and returns the URL to play from the
 * network. The loading set, locked on itself, holds URLs whose download is under way. The callback
 * clears a URL from it on both success and error.
 */
package cn.norrador.app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Caches videos on disk: getProxyUrl gives the cached file's URI once a video is downloaded;
 * before that it starts the download and gives the original URL.
 */
public class VideoProxyUtil {

    private static VideoProxyUtil instance;

    private final File dir;
    private final Set<String> loading = new HashSet<>();

    private VideoProxyUtil(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "video");
    }

    public static synchronized VideoProxyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VideoProxyUtil(context);
        }
        return instance;
    }

    public String getProxyUrl(String url) {
        // The name is the URL's hash in hex: a hash of 255 gives ff.video.
        final File file = new File(dir, Integer.toHexString(url.hashCode()) + ".video");
        // Only a complete download carries this name, because the body is written to a .part file
        // and renamed at the end.
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        synchronized (loading) {
            // add returns false when the URL is already loading, so a second caller gets the URL
            // back without a second download.
            if (!loading.add(url)) {
                return url;
            }
        }
        HttpClient.get().url(url).build().execute(new HttpCallback() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws IOException {
                // Creates the video folder on the first download, when it does not exist yet.
                dir.mkdirs();
                File part = new File(dir, file.getName() + ".part");
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Renaming completes the file in one step, so getProxyUrl never returns a
                // half-written video; a failed rename throws.
                if (!part.renameTo(file)) {
                    throw new IOException("cannot store " + file);
                }
                return file.getPath();
            }

            @Override
            public void onResponse(Object response, int id) {
                done();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("VideoProxyUtil", "caching " + url + " failed: " + e);
                done();
            }

            // Called on both outcomes, so after an error the next getProxyUrl call for the URL
            // starts a new download.
            private void done() {
                synchronized (loading) {
                    loading.remove(url);
                }
            }
        });
        // Playback starts from the network while the copy downloads.
        return url;
    }
}

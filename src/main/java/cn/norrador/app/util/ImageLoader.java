/*
 * Loads a URL into an ImageView with Glide, applying the given options; the request is bound to
 * the activity, so Glide follows that activity's lifecycle.
 */
package cn.norrador.app.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Activity activity, String url, ImageView imageView, RequestOptions options) {
        Glide.with(activity).load(url).apply(options).into(imageView);
    }
}

package cn.norrador.app.util;

import cn.norrador.app.R;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options of the app's images; each call returns new options the caller may extend.
 */
public class GlideConfiguration {

    /** Pictures of a service card: cropped to the view, a placeholder while loading or failed. */
    public static RequestOptions getRequestOptions() {
        return defaultOptions().centerCrop();
    }

    public static RequestOptions defaultOptions() {
        return new RequestOptions().placeholder(R.drawable.item_my_dynamic_image)
                .error(R.drawable.item_my_dynamic_image);
    }

    public static RequestOptions imageOptions() {
        return defaultOptions();
    }

    public static RequestOptions getOptions() {
        return defaultOptions();
    }

    public static RequestOptions avatarOptions() {
        return new RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo).circleCrop();
    }

    /**
     * The image-server suffix asking for a w x h copy, cropped to fill it or scaled to fit inside.
     */
    public static String getSizeSuffix(int width, int height, boolean crop) {
        return "?x-oss-process=image/resize,m_" + (crop ? "fill" : "lfit") + ",w_" + width + ",h_" + height;
    }
}

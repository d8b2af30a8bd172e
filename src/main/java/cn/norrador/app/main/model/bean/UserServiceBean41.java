/*
 * Binds a home-list row whose first image is a video thumbnail and whose next two slots show up to
 * two pictures. Tapping the thumbnail calls commit with "video" and opens a web page in
 * SuperWebViewActivity with the video URL as its "url" parameter. setPicList keeps the original
 * URLs for the photo viewer and builds resized copies. Binding shows pic2 alone, both slots or
 * neither, depending on how many copies exist. Entries beyond the second are not shown in the row.
 */
package cn.norrador.app.main.model.bean;

import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.ActivityUtil;

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserServiceBean41 extends UserServiceBaseBean {

    /**
     * Resized copies from setPicList. This is null unless that call got a non-empty list, and
     * binding uses at most its first two entries.
     */
    public List<String> picList;
    /**
     * Original URLs handed whole to the photo viewer, so it can page through every picture,
     * including ones the row does not show.
     */
    public List<String> oriPicList;
    /**
     * Read only at bind time to fill pic1.
     */
    private String thumbnailUrl;
    /**
     * Read when pic1 is tapped, not at bind.
     */
    private String videoUrl;

    @Override
    public void onBindAfterBase(ViewHolder holder) {

        // The thumbnail loads only if the activity check passes, while the pic1 tap handler is set
        // regardless.
        if (ActivityUtil.isActivityValid(activity.getClass())) {
            if (fragment != null) {
                Glide.with(fragment).
                        load(thumbnailUrl).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions)
                        .into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
            } else {
                Glide.with(activity).
                        load(thumbnailUrl).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions)
                        .into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
            }
        }

        // The anonymous HashMap subclass fills its single "url" entry in an initializer block.
        // videoUrl is read at tap time, so a later setVideoUrl still reaches the page.
        holder.setOnClickListener(R.id.item_home_user_service_pic1, v -> {
            commit("video");
            SuperWebViewActivity.openUrlWithParams(activity, "widget/html/u_playvideo.html", new HashMap<String, String>() {
                {
                    put("url", videoUrl);
                }
            });
        });

        // With picList null, pic2 and pic3 are hidden, so a reused row shows no earlier item's
        // pictures.
        if (picList != null) {

            ImageView picImageView2 = holder.getView(R.id.item_home_user_service_pic2);
            ImageView picImageView3 = holder.getView(R.id.item_home_user_service_pic3);

            // One picture: pic2 shows entry 0 and pic3 is hidden. Visibility changes even when the
            // activity check skips the load.
            if (picList.size() == 1) {
                holder.setVisible(R.id.item_home_user_service_pic2, true);
                if (ActivityUtil.isActivityValid(activity.getClass())) {
                    if (fragment != null) {
                        Glide.with(fragment).
                                load(picList.get(0)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView2);
                    } else {
                        Glide.with(activity).
                                load(picList.get(0)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView2);
                    }
                }
                holder.setVisible(R.id.item_home_user_service_pic3, false);

                // Index 0 with its original URL opens the viewer on this picture.
                picImageView2.setOnClickListener(v -> {
                    commit("photo");
                    goToPhotoView(oriPicList, 0, oriPicList.get(0));
                });
            } else if (picList.size() >= 2) {
                holder.setVisible(R.id.item_home_user_service_pic2, true);
                if (ActivityUtil.isActivityValid(activity.getClass())) {
                    if (fragment != null) {
                        Glide.with(fragment).
                                load(picList.get(0)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView2);
                    } else {
                        Glide.with(activity).
                                load(picList.get(0)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView2);
                    }
                }
                holder.setVisible(R.id.item_home_user_service_pic3, true);
                if (ActivityUtil.isActivityValid(activity.getClass())) {
                    if (fragment != null) {
                        Glide.with(fragment).
                                load(picList.get(1)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView3);
                    } else {
                        Glide.with(activity).
                                load(picList.get(1)).
                                apply(GlideConfiguration.getRequestOptions()).
                                transition(drawableTransitionOptions).
                                into(picImageView3);
                    }
                }

                // pic2 maps to index 0 and pic3 to index 1, matching the entries they display.
                picImageView2.setOnClickListener(v -> {
                    commit("photo");
                    goToPhotoView(oriPicList, 0, oriPicList.get(0));
                });

                picImageView3.setOnClickListener(v -> {
                    commit("photo");
                    goToPhotoView(oriPicList, 1, oriPicList.get(1));
                });
            } else {
                holder.setVisible(R.id.item_home_user_service_pic2, false);
                holder.setVisible(R.id.item_home_user_service_pic3, false);
            }

        } else {
            holder.setVisible(R.id.item_home_user_service_pic2, false);
            holder.setVisible(R.id.item_home_user_service_pic3, false);
        }
    }

    @Override
    public int getItemLayoutIdAfterBase() {
        return R.layout.item_home_user_service_layout41;
    }


    /**
     * Stores the argument as oriPicList. A non-empty list is copied into a new picList with a
     * fixed resize query on every URL, while null or empty input leaves picList unchanged.
     */
    public void setPicList(List<String> picList) {
        this.oriPicList = picList;
        if (picList != null && picList.size() > 0) {
            this.picList = new ArrayList<>();
            for (String url : picList) {
                this.picList.add(url + "?x-oss-process=image/resize,m_fill,h_326,w_326,color_FFFFFF");
            }
        }
    }


    /**
     * Takes effect at the next bind, since binding is where the thumbnail is loaded.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

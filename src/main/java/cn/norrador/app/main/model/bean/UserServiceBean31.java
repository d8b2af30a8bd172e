/*
 * Binds a home-list row with three pictures. setPicList must run first: it keeps the given URLs
 * for the photo viewer and builds resized copies, which Glide loads into the three picture views.
 * Each tap calls commit with "photo" and opens the viewer on the full original list at that
 * picture's index.
 */
package cn.norrador.app.main.model.bean;

import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.ActivityUtil;

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserServiceBean31 extends UserServiceBaseBean {
    /**
     * Resized copies from setPicList. Binding reads indices 0 to 2, so it needs at least three
     * entries.
     */
    public List<String> picList;
    /**
     * The unmodified URLs given to setPicList, passed whole to the photo viewer.
     */
    public List<String> oriPicList;

    @Override
    public void onBindAfterBase(ViewHolder holder) {

        ImageView picImageView1 = holder.getView(R.id.item_home_user_service_pic1);
        ImageView picImageView2 = holder.getView(R.id.item_home_user_service_pic2);
        ImageView picImageView3 = holder.getView(R.id.item_home_user_service_pic3);

        // Image loading is skipped when the activity check fails, while the listeners are still
        // set. Glide binds each request to the fragment if present, else to the activity.
        if (ActivityUtil.isActivityValid(activity.getClass())) {
            if (fragment != null) {
                Glide.with(fragment).load(picList.get(0)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView1);
                Glide.with(fragment).load(picList.get(1)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView2);
                Glide.with(fragment).load(picList.get(2)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView3);
            } else {
                Glide.with(activity).load(picList.get(0)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView1);
                Glide.with(activity).load(picList.get(1)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView2);
                Glide.with(activity).load(picList.get(2)).apply(GlideConfiguration.getRequestOptions()).transition(drawableTransitionOptions).into(picImageView3);
            }
        }

        // Each listener uses the same index for position and URL in oriPicList, so the viewer
        // opens on the tapped picture.
        picImageView1.setOnClickListener(v -> {
            commit("photo");
            goToPhotoView(oriPicList, 0, oriPicList.get(0));
        });

        picImageView2.setOnClickListener(v -> {
            commit("photo");
            goToPhotoView(oriPicList, 1, oriPicList.get(1));
        });

        picImageView3.setOnClickListener(v -> {
            commit("photo");
            goToPhotoView(oriPicList, 2, oriPicList.get(2));
        });

    }

    @Override
    public int getItemLayoutIdAfterBase() {
        return R.layout.item_home_user_service_layout31;
    }

    /**
     * Keeps the argument as oriPicList. Only a non-null, non-empty list replaces picList with
     * copies carrying a fixed resize query, so null or empty input leaves the old picList in
     * place.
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

}

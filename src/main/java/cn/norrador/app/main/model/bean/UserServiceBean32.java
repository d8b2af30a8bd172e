/*
 * Binds a home-list row with three pictures and an audio intro. setPicList must run before
 * binding: it keeps the original URLs for the photo viewer and builds resized copies for Glide.
 * Binding loads the three copies and attaches tap handlers that open the viewer at the tapped
 * index. It then asks this bean's AudioManager to prepare the intro. When the player is reported,
 * the row shows the duration in whole seconds, and its button toggles playback and the horn
 * animation. The toggle direction follows the inherited isAudioPlaying flag, which stopAudio also
 * checks.
 */
package cn.norrador.app.main.model.bean;

import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.publish.AudioManager;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.ActivityUtil;

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserServiceBean32 extends UserServiceBaseBean {
    /**
     * Resized URLs from setPicList. Binding reads entries 0, 1 and 2, so fewer than three makes
     * get throw.
     */
    public List<String> picList;
    /**
     * Original URLs as given to setPicList. The viewer receives these, not the resized copies.
     */
    public List<String> oriPicList;
    private String audioUrl;
    private String audioLength;
    /**
     * Set on each bind so the play handler and stopAudio reach the horn view of the current row.
     */
    private ImageView animationView;
    /**
     * One AudioManager per bean, used for preparing, playing and stopping this item's intro.
     */
    private AudioManager mVoiceOption = new AudioManager();

    @Override
    public void onBindAfterBase(ViewHolder holder) {

        // These locals carry the click listeners. The Glide calls below fetch the same three views
        // again by id.
        ImageView picImageView1 = holder.getView(R.id.item_home_user_service_pic1);
        ImageView picImageView2 = holder.getView(R.id.item_home_user_service_pic2);
        ImageView picImageView3 = holder.getView(R.id.item_home_user_service_pic3);

        // When the activity check fails, no image is loaded, but listeners and audio setup still
        // run.
        if (ActivityUtil.isActivityValid(activity.getClass())) {
            // Requests go through the fragment when one is set, else through the activity, so
            // Glide follows that owner's lifecycle.
            if (fragment != null) {
                Glide.with(fragment).
                        load(picList.get(0)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
                Glide.with(fragment).
                        load(picList.get(1)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into((ImageView) holder.getView(R.id.item_home_user_service_pic2));
                Glide.with(fragment).
                        load(picList.get(2)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into((ImageView) holder.getView(R.id.item_home_user_service_pic3));
            } else {
                Glide.with(activity).load(picList.get(0))
                        .apply(GlideConfiguration.getRequestOptions())
                        .transition(drawableTransitionOptions)
                        .into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
                Glide.with(activity).load(picList.get(1))
                        .apply(GlideConfiguration.getRequestOptions())
                        .transition(drawableTransitionOptions)
                        .into((ImageView) holder.getView(R.id.item_home_user_service_pic2));
                Glide.with(activity).load(picList.get(2))
                        .apply(GlideConfiguration.getRequestOptions())
                        .transition(drawableTransitionOptions)
                        .into((ImageView) holder.getView(R.id.item_home_user_service_pic3));
            }
        }

        // Index 0 and its original URL. The other two handlers use indices 1 and 2 in the same
        // way.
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


        animationView = holder.getView(R.id.item_home_user_service_audio_introduce_horn_image);
        // The play button gets its listener only inside this callback, once the duration is known.
        // Until then a reused row's button has none, so it cannot play an earlier item's intro.
        holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, null);
        mVoiceOption.preparePlayer(audioUrl, mediaPlayer -> {
            // Milliseconds divided as integers, so anything under a second shows "0s" and 2500 ms
            // shows "2s".
            audioLength = (mediaPlayer.getDuration() / 1000) + "s";
            holder.setText(R.id.item_home_user_service_audio_introduce_time_text, audioLength);
            holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, v -> {
                // With the flag clear, a tap commits "audio", starts the animation and plays. With
                // it set, a tap stops both.
                if (!isAudioPlaying) {
                    commit("audio");
                    starAnimation(animationView);
                    // Completion stops the animation only if the flag still reads as playing at
                    // that moment.
                    mVoiceOption.playAudio(audioUrl, mediaPlayer1 -> {
                        if (isAudioPlaying)
                            stopAnimation(animationView);
                    });
                } else {
                    stopAnimation(animationView);
                    mVoiceOption.stopPlayback();
                }
            });
        });
    }

    @Override
    public int getItemLayoutIdAfterBase() {
        return R.layout.item_home_user_service_layout32;
    }


    /**
     * No-op unless the flag says audio is playing. Otherwise it stops the last bound animation and
     * this bean's playback.
     */
    public void stopAudio() {
        if (isAudioPlaying) {
            stopAnimation(animationView);
            mVoiceOption.stopPlayback();
        }
    }


    /**
     * The argument becomes oriPicList. Only a non-empty list replaces picList, with the same fixed
     * resize query appended to each URL.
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
     * The URL is read at bind to prepare the player and again on each play tap. A later call
     * changes what the next tap plays, but the shown duration stays from the last bind.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}

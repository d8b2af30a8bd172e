/*
 * Binds a home-list row with two pictures and a playable audio intro. setPicList must run before
 * binding: it keeps the given URLs for the photo viewer and builds resized copies, which Glide
 * loads into the two picture views. Binding also prepares the audio through this bean's
 * AudioManager. Once that reports its player, the row shows the duration, and the button toggles
 * playback and the horn animation. The inherited isAudioPlaying flag decides which way each tap
 * goes, and stopAudio lets a caller halt playback from outside the row.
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

public class UserServiceBean22 extends UserServiceBaseBean {
    /**
     * Resized URLs built by setPicList. Binding reads entries 0 and 1, so it needs at least two or
     * get(1) throws. The list is left as it was (null on a new bean) when setPicList gets null or
     * an empty list.
     */
    public List<String> picList;
    /**
     * The URLs exactly as passed to setPicList. These go to the photo viewer, not the resized
     * copies.
     */
    public List<String> oriPicList;
    private String audioUrl;
    private String audioLength;
    /**
     * Kept in a field so the play listener and stopAudio act on the view from the latest bind.
     */
    private ImageView animationView;
    /**
     * Each bean creates its own AudioManager, and both the play button and stopAudio go through
     * this instance.
     */
    private AudioManager mVoiceOption = new AudioManager();

    @Override
    public void onBindAfterBase(ViewHolder holder) {

        ImageView picImageView1 = holder.getView(R.id.item_home_user_service_pic1);
        ImageView picImageView2 = holder.getView(R.id.item_home_user_service_pic2);

        // Images load only while this activity check passes, but the click listeners below are
        // attached either way.
        if (ActivityUtil.isActivityValid(activity.getClass())) {
            // Glide ties each request to the fragment when there is one, else to the activity, so
            // the load follows that lifecycle.
            if (fragment != null) {
                Glide.with(fragment).
                        load(picList.get(0)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into(picImageView1);
                Glide.with(fragment).
                        load(picList.get(1)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into(picImageView2);
            } else {
                Glide.with(activity).
                        load(picList.get(0)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into(picImageView1);
                Glide.with(activity).
                        load(picList.get(1)).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into(picImageView2);
            }
        }

        // Index 0 with its original URL opens the viewer on the first picture, with the full
        // original list available.
        picImageView1.setOnClickListener(v -> {
            commit("photo");
            goToPhotoView(oriPicList, 0, oriPicList.get(0));
        });

        picImageView2.setOnClickListener(v -> {
            commit("photo");
            goToPhotoView(oriPicList, 1, oriPicList.get(1));
        });


        animationView = holder.getView(R.id.item_home_user_service_audio_introduce_horn_image);
        // The play button gets its listener only inside this callback. Until then a reused row's
        // button has none, so it cannot play an earlier item's intro.
        holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, null);
        mVoiceOption.preparePlayer(audioUrl, mediaPlayer -> {
            // getDuration is in milliseconds and integer division truncates, so 65900 ms shows as
            // "65s".
            audioLength = (mediaPlayer.getDuration() / 1000) + "s";
            holder.setText(R.id.item_home_user_service_audio_introduce_time_text, audioLength);
            holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, v -> {
                // A tap while the flag is clear starts playback and the animation. A tap while it
                // is set stops both.
                if (!isAudioPlaying) {
                    commit("audio");
                    starAnimation(animationView);
                    // On completion the animation is stopped only if the flag still reads as
                    // playing.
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
        return R.layout.item_home_user_service_layout22;
    }


    /**
     * Does nothing unless the flag says audio is playing. Otherwise it stops the animation on the
     * last bound horn view and halts this bean's player.
     */
    public void stopAudio() {
        if (isAudioPlaying) {
            stopAnimation(animationView);
            mVoiceOption.stopPlayback();
        }
    }


    /**
     * Stores the argument as oriPicList. For a non-empty list it builds a new picList with the
     * same fixed resize query appended to every URL.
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

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}

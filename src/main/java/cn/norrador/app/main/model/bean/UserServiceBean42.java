/*
 * Binds a home-list row that combines a video thumbnail, up to two pictures and an audio intro.
 * setPicList keeps the original URLs for the photo viewer and builds resized copies, and binding
 * shows pic2, pic3, both or neither by how many copies exist. Tapping the thumbnail calls commit
 * with "video" and opens a web page with the video URL as "url". Binding then prepares the intro
 * through this bean's AudioManager. When the player is reported, the duration appears and the
 * button toggles playback and the horn animation. The inherited isAudioPlaying flag picks the
 * toggle direction, and stopAudio can halt playback from outside.
 */
package cn.norrador.app.main.model.bean;

import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.publish.AudioManager;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.ActivityUtil;

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserServiceBean42 extends UserServiceBaseBean {
    /**
     * Resized copies from setPicList. This is null unless a non-empty list was given, and at most
     * entries 0 and 1 are displayed.
     */
    public List<String> picList;
    /**
     * The unmodified URLs from setPicList, which the photo viewer receives in full.
     */
    public List<String> oriPicList;
    /**
     * Loaded into pic1 at bind time.
     */
    private String thumbnailUrl;
    /**
     * Read only when pic1 is tapped, so it may be set after binding.
     */
    private String videoUrl;
    /**
     * Read at bind to prepare the player and again on each play tap.
     */
    private String audioUrl;
    private String audioLength;
    /**
     * Reassigned each bind so the play handler and stopAudio act on the current row's horn view.
     */
    private ImageView animationView;
    /**
     * This bean's own AudioManager, shared by the prepare step, the play toggle and stopAudio.
     */
    private AudioManager mVoiceOption = new AudioManager();


    @Override
    public void onBindAfterBase(ViewHolder holder) {

        // The thumbnail load is skipped when the activity check fails. Glide uses the fragment if
        // present, else the activity, to scope the request.
        if (ActivityUtil.isActivityValid(activity.getClass())) {
            if (fragment != null) {
                Glide.with(fragment).
                        load(thumbnailUrl).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
            } else {
                Glide.with(activity).
                        load(thumbnailUrl).
                        apply(GlideConfiguration.getRequestOptions()).
                        transition(drawableTransitionOptions).
                        into((ImageView) holder.getView(R.id.item_home_user_service_pic1));
            }
        }

        // The HashMap's initializer block adds one "url" entry holding videoUrl as it is when
        // tapped.
        holder.setOnClickListener(R.id.item_home_user_service_pic1, v -> {
            commit("video");
            SuperWebViewActivity.openUrlWithParams(activity, "widget/html/u_playvideo.html", new HashMap<String, String>() {
                {
                    put("url", videoUrl);
                }
            });
        });

        // When picList is null, pic2 and pic3 are hidden, so they keep no state from an earlier
        // bind.
        if (picList != null) {

            ImageView picImageView2 = holder.getView(R.id.item_home_user_service_pic2);
            ImageView picImageView3 = holder.getView(R.id.item_home_user_service_pic3);

            // Exactly one picture goes into pic2 and pic3 is hidden. Visibility is set whether or
            // not the load runs.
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

                // Opens the viewer at index 0 with the original, unresized URL.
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

                picImageView2.setOnClickListener(v -> {
                    commit("photo");
                    goToPhotoView(oriPicList, 0, oriPicList.get(0));
                });

                // Index 1 matches pic3, which displays the second entry.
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


        animationView = holder.getView(R.id.item_home_user_service_audio_introduce_horn_image);
        // The play button listener is attached only in this callback. Until then a reused row's
        // button has none, so it cannot play an earlier item's intro.
        holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, null);
        mVoiceOption.preparePlayer(audioUrl, mediaPlayer -> {
            // Integer division of the millisecond duration, so 30999 ms is shown as "30s".
            audioLength = (mediaPlayer.getDuration() / 1000) + "s";
            holder.setText(R.id.item_home_user_service_audio_introduce_time_text, audioLength);
            holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, v -> {
                // A tap with the flag clear commits "audio", starts the animation and plays. A tap
                // with it set stops the animation and playback.
                if (!isAudioPlaying) {
                    commit("audio");
                    starAnimation(animationView);
                    // When playback completes, the animation stops only if the flag still says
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
        return R.layout.item_home_user_service_layout42;
    }

    /**
     * Acts only while the flag says playing. It then stops the animation on the last bound view
     * and this bean's player.
     */
    public void stopAudio() {
        if (isAudioPlaying) {
            stopAnimation(animationView);
            mVoiceOption.stopPlayback();
        }
    }


    /**
     * The argument is stored as oriPicList. Only a non-empty list replaces picList, with each URL
     * given the same fixed resize query.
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
     * Takes effect at the next bind.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

}

/*
 * Binds a home-list row whose only extra content is an audio intro. Binding prepares the intro
 * through this bean's AudioManager, then shows the duration and arms the play button once the
 * player is reported. Each tap toggles playback and the horn animation according to the inherited
 * isAudioPlaying flag, and stopAudio halts playback from outside the row.
 */
package cn.norrador.app.main.model.bean;

import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.publish.AudioManager;

import com.mcxtzhang.commonadapter.rv.ViewHolder;

public class UserServiceBean52 extends UserServiceBaseBean {

    private String audioUrl;
    private String audioLength;
    /**
     * Reassigned on each bind so the handlers and stopAudio reach the current row's horn view.
     */
    private ImageView animationView;
    private AudioManager mVoiceOption = new AudioManager();

    @Override
    public void onBindAfterBase(ViewHolder holder) {

        animationView = holder.getView(R.id.item_home_user_service_audio_introduce_horn_image);
        // The play button listener is set only in this callback; until then a reused row's button
        // has none. The duration is truncated to whole seconds, so 4800 ms gives "4s".
        holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, null);
        mVoiceOption.preparePlayer(audioUrl, mediaPlayer -> {
            audioLength = (mediaPlayer.getDuration() / 1000) + "s";
            holder.setText(R.id.item_home_user_service_audio_introduce_time_text, audioLength);
            holder.setOnClickListener(R.id.item_home_user_service_audio_introduce_btn_layout, v -> {
                // With the flag clear, a tap commits "audio", starts the animation and plays. With
                // it set, a tap stops both.
                if (!isAudioPlaying) {
                    commit("audio");
                    starAnimation(animationView);
                    // On completion, the animation stops only if the flag still reads as playing.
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
        return R.layout.item_home_user_service_layout52;
    }


    /**
     * Does nothing unless the flag says playing. Otherwise it stops the animation and this bean's
     * player.
     */
    public void stopAudio() {
        if (isAudioPlaying) {
            stopAnimation(animationView);
            mVoiceOption.stopPlayback();
        }
    }

    /**
     * Used to prepare the player at bind and to play on each tap.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

}

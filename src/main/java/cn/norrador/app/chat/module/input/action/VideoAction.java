package cn.norrador.app.chat.module.input.action;

import android.media.MediaMetadataRetriever;

import cn.norrador.app.R;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Sends a picked video with its duration. */
public class VideoAction extends PickAction {

    public VideoAction() {
        super(R.string.h3_action_video, "video/*");
    }

    @Override
    protected IMMessage createMessage(File file) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration, or a file the retriever cannot open, leaves duration at 0, so
            // the message is still sent.
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            // not a readable video: sent without duration
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
        return MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, file.getName());
    }
}

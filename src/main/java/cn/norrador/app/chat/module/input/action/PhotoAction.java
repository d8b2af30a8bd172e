package cn.norrador.app.chat.module.input.action;

import cn.norrador.app.R;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Sends a picked image. */
public class PhotoAction extends PickAction {

    public PhotoAction() {
        super(R.string.h3_action_photo, "image/*");
    }

    @Override
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
    }
}

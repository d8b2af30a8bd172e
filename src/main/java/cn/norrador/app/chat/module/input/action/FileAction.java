/*
 * Input-panel action that accepts any MIME type and sends the cached copy as a file message, named
 * after the copy's file name.
 */
package cn.norrador.app.chat.module.input.action;

import cn.norrador.app.R;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Sends a picked file. */
public class FileAction extends PickAction {

    public FileAction() {
        super(R.string.h3_action_file, "*/*");
    }

    @Override
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
    }
}

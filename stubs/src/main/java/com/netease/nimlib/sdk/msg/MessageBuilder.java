// Stand-in for the NIM SDK's MessageBuilder: makes the messages that are then sent or saved.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    /** A local notice in the session; its text is set afterwards. */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.tip, null, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               String displayName) {
        // The attachment here is a plain FileAttachment holding only path, name and duration,
        // whereas the NIM SDK gives image messages an ImageAttachment.
        return fileMessage(sessionId, sessionType, MsgTypeEnum.image, file, displayName, 0);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration, String displayName) {
        // Video messages also get a plain FileAttachment here, where the NIM SDK uses a
        // VideoAttachment.
        return fileMessage(sessionId, sessionType, MsgTypeEnum.video, file, displayName, duration);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                              String displayName) {
        return fileMessage(sessionId, sessionType, MsgTypeEnum.file, file, displayName, 0);
    }

    private static IMMessage fileMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                         File file, String displayName, long duration) {
        return new IMMessageImpl(sessionId, sessionType, type, null,
                new FileAttachment(file.getPath(), displayName, duration));
    }

    /** A message to a robot: robotAccount answers text (content is what the session shows). */
    public static IMMessage createRobotMessage(String sessionId, SessionTypeEnum sessionType, String robotAccount,
                                               String text, String robotMsgType, String content, String target,
                                               String params) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.robot, content,
                new RobotAttachment(robotAccount, robotMsgType, text, target, params));
    }

    /** An anchor for queries: the given time in the session (0 = now). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessageImpl anchor = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.text, null, null);
        anchor.time = time;
        return anchor;
    }
}

// Stand-in for the NIM SDK's message object behind IMMessage (see LocalImServer).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one message's fields and is identified by a random UUID made per instance. copy() clones
 * it and gives the copy its own extension maps, and the extension and push-payload setters keep
 * copies of the maps passed in, so later edits to the caller's map are not seen. isRemoteRead
 * holds for an outgoing message once its session's receipt time reaches its time.
 */
class IMMessageImpl implements IMMessage, Cloneable {
    final String uuid = UUID.randomUUID().toString();
    final String sessionId;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum msgType;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    MsgStatusEnum status = MsgStatusEnum.sending;
    long time = System.currentTimeMillis();
    String content;
    final MsgAttachment attachment;
    HashMap<String, Object> localExtension;
    HashMap<String, Object> remoteExtension;
    CustomMessageConfig config;
    MemberPushOption memberPushOption;
    String pushContent;
    HashMap<String, Object> pushPayload;

    IMMessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                  MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    /** The stored state of this message: the store keeps and hands out such copies. */
    IMMessageImpl copy() {
        try {
            IMMessageImpl copy = (IMMessageImpl) clone();
            copy.localExtension = copyOf(localExtension);
            copy.remoteExtension = copyOf(remoteExtension);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HashMap<String, Object> copyOf(Map<String, Object> map) {
        return map == null ? null : new HashMap<>(map);
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = copyOf(localExtension);
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = copyOf(remoteExtension);
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public void setMemberPushOption(MemberPushOption option) {
        this.memberPushOption = option;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = copyOf(pushPayload);
    }

    public boolean isRemoteRead() {
        return direct == MsgDirectionEnum.Out && LocalImServer.get().receiptTime(sessionId) >= time;
    }
}

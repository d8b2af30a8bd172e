// Stand-in for the NIM SDK's MsgService (implemented in memory by LocalImServer).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    String MSG_CHATTING_ACCOUNT_NONE = null;

    /** The session on screen: its incoming messages arrive as read. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void sendMessage(IMMessage message, boolean resend);

    /** Saves a message made on this device; notify hands it to the receive observers too. */
    void saveMessageToLocalEx(IMMessage message, boolean notify, long time);

    void updateIMMessage(IMMessage message);

    /** Up to limit messages of the anchor's session from the anchor's time back (time 0 = now). */
    List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    /** Tells the peer of a P2P session that messages up to this one were read. */
    void sendMessageReceipt(String sessionId, IMMessage message);

    /** The parser that makes the attachments of incoming custom messages from their attach text. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}

package com.netease.nim.uikit.session.extension;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Makes the attachment of an incoming custom message from its attach text: a payment card when the
 * text carries PaymentCardBean's messageType, an invite card when it carries ReceiveInviteBean's
 * msgtype 101 or 102 with its info; anything else is no card (null).
 */
public class CardAttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        Gson gson = new Gson();
        try {
            PaymentAttachment.PaymentCardBean payment = gson.fromJson(attach, PaymentAttachment.PaymentCardBean.class);
            if (payment == null) {
                return null;
            }
            if (payment.getMessageType() != null) {
                return new PaymentAttachment();
            }
            ReceiveInviteAttachment.ReceiveInviteBean invite = gson.fromJson(attach,
                    ReceiveInviteAttachment.ReceiveInviteBean.class);
            if ((invite.getMsgtype() == 101 || invite.getMsgtype() == 102) && invite.getInfo() != null) {
                return new ReceiveInviteAttachment();
            }
        } catch (JsonParseException e) {
            // not a card's JSON
        }
        return null;
    }
}

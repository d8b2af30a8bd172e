// Stand-in for the NIM SDK's MsgAttachmentParser: the app's parser that turns a custom message's
// attach text into its attachment (registered with MsgService.registerCustomAttachmentParser).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}

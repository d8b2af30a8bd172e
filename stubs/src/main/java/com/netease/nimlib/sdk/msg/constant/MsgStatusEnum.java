// Stand-in for the NIM SDK's MsgStatusEnum (the constants this app and the stand-in use).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, unread, read
}

// Stand-in for the NIM SDK's MsgDirectionEnum (the constants this app and the stand-in use).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}

// Stand-in for the NIM SDK's MsgTypeEnum (the constants this app and the stand-in use).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, video, file, tip, robot, custom
}

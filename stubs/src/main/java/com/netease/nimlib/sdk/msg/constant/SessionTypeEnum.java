// Stand-in for the NIM SDK's SessionTypeEnum (the constants this app and the stand-in use).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}

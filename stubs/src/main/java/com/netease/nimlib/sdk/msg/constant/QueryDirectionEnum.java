// Stand-in for the NIM SDK's QueryDirectionEnum (the constants this app and the stand-in use).
package com.netease.nimlib.sdk.msg.constant;

public enum QueryDirectionEnum {
    QUERY_OLD
}

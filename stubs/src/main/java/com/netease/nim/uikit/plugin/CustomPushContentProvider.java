// Stand-in for NIM UIKit's CustomPushContentProvider: the push text and payload of a sent message.
package com.netease.nim.uikit.plugin;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface CustomPushContentProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}

// Stand-in for the NIM SDK's file attachments (image, video, file messages): the local file sent.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * toJson writes path, name and dur keys whatever send is.
 */
public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String displayName;
    private final long duration;

    public FileAttachment(String path, String displayName, long duration) {
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("path", path).put("name", displayName).put("dur", duration).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

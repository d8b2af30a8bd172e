// Stand-in for the NIM SDK's RobotAttachment: the payload of a message to or from a robot.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotAttachment implements MsgAttachment {
    private final String robotAccount;
    private final String type;
    private final String text;
    private final String target;
    private final String params;

    public RobotAttachment(String robotAccount, String type, String text, String target, String params) {
        this.robotAccount = robotAccount;
        this.type = type;
        this.text = text;
        this.target = target;
        this.params = params;
    }

    public String getFromRobotAccount() {
        return robotAccount;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("robotAccid", robotAccount).put("type", type).put("content", text)
                    .put("target", target).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

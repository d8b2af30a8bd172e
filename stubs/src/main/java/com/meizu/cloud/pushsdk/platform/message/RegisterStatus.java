// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): result of a registration.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private final String pushId;

    public RegisterStatus(String pushId) {
        super(pushId != null ? "200" : "500");
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", pushId=" + pushId + "}";
    }
}

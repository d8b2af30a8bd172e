// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    protected final String code;

    BasicPushStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + "}";
    }
}

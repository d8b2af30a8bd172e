// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): result of an unregistration.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    public UnRegisterStatus(boolean unRegisterSuccess) {
        super(unRegisterSuccess ? "200" : "500");
    }
}

// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): result of an alias subscription (the
// app subscribes none, so the stand-in never reports one).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    SubAliasStatus(String code) {
        super(code);
    }
}

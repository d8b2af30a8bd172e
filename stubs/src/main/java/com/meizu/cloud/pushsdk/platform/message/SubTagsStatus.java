// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): result of a tag subscription (the
// app subscribes none, so the stand-in never reports one).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
    SubTagsStatus(String code) {
        super(code);
    }
}

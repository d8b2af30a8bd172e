// Stand-in for the NIM SDK's Observer: what the SDK calls back with messages, receipts, etc.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}

// Stand-in for NIM UIKit's AitTextChangeListener: where AitManager writes the @ text it inserts.
package com.netease.nim.uikit.ait;

public interface AitTextChangeListener {
    void onTextAdd(String content, int start, int length);
}

// Stand-in for NIM UIKit's SessionCustomization: per-session look of the chat screen.
package com.netease.nim.uikit.session;

import java.io.Serializable;

public class SessionCustomization implements Serializable {
    /** Background of the message list: an image file, else backgroundColor if not 0. */
    public String backgroundUri;
    public int backgroundColor;
}

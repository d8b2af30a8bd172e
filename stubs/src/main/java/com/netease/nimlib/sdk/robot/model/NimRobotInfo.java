// Stand-in for the NIM SDK's NimRobotInfo: a robot account of the IM app.
package com.netease.nimlib.sdk.robot.model;

public interface NimRobotInfo {
    String getAccount();

    String getName();
}

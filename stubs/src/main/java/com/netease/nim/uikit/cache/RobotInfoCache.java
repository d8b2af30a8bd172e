// Stand-in for NIM UIKit's RobotInfoCache: the robot accounts known to the UIKit (this app's IM
// stand-in has none).
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.robot.model.NimRobotInfo;

import java.util.HashMap;
import java.util.Map;

public class RobotInfoCache {
    private static final RobotInfoCache INSTANCE = new RobotInfoCache();
    private final Map<String, NimRobotInfo> robots = new HashMap<>();

    public static RobotInfoCache getInstance() {
        return INSTANCE;
    }

    public NimRobotInfo getRobotByAccount(String account) {
        return robots.get(account);
    }
}

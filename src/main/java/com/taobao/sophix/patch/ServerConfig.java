package com.taobao.sophix.patch;

/**
 * Where the patch server is reached: requests go to scheme + host + path.
 */
public class ServerConfig {
    public static String scheme = "https://";
    public static String host = "hotfix.app.example";
}

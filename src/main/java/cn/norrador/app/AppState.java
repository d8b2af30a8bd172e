/*
 * Keeps one volatile splash-running flag, which is changed only through its setter.
 */
package cn.norrador.app;

/**
 * Process-wide state flags.
 */
public class AppState {

    private static volatile boolean splashRunning;

    public static void setSplashRunning(boolean running) {
        splashRunning = running;
    }
}

package cn.norrador.app;

/**
 * The IM account of the logged-in user, kept for the process.
 */
public class AppCache {

    private static String account;

    public static void setAccount(String account) {
        AppCache.account = account;
    }
}

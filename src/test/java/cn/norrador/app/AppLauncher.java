package cn.norrador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrador.app.splash.SplashActivity;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import norrador.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app (`mvn test -Dtest=AppLauncher`; surefire's default includes skip it): the backend
 * stand-in in-process, then SplashActivity as on a first run (guide pages, the button into the
 * main screen), then a later run of the same install after a login (cached ad, countdown, user
 * page filled). Each started activity is followed; each screen's texts are printed and drawn to
 * target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    private int shot;

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("norrador.api", server.root());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> !PrefsUtil.getString(splash, "FirstScreenADList").isEmpty());
            ViewPager pager = splash.findViewById(R.id.splash_guide_vp);
            for (int page = 0; page < 3; page++) {
                pager.setCurrentItem(page);
                pass(1);
                show(splash, "guide" + (page + 1));
            }
            splash.findViewById(R.id.splash_guide_view3_btn).performClick();
            Activity main = follow(splash);
            pass(2);
            show(main, "main-user-page");

            // Later run, as a new process after the login page stored user 10001's session.
            AccountUtil.saveUserId("10001");
            AccountUtil.saveSessionId("S10001");
            java.lang.reflect.Field firstLaunch = SplashActivity.class.getDeclaredField("firstLaunch");
            firstLaunch.setAccessible(true);
            firstLaunch.set(null, true);
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash, "splash-ad");
            for (int second = 0; second < 10 && shadowOf(splash).peekNextStartedActivity() == null; second++) {
                pass(1);
                System.out.println("  countdown: " + ((TextView) splash.findViewById(R.id.splash_advertisement_time)).getText());
            }
            Activity userPage = follow(splash);
            TextView nickname = userPage.findViewById(R.id.fragment_user_nickname_text);
            TestSupport.waitFor(() -> !"未登录".contentEquals(nickname.getText()));
            pass(2);
            show(userPage, "main-user-page-logged-in");
        } finally {
            System.clearProperty("norrador.api");
            server.stop();
        }
    }

    /** Lets seconds of app time pass on the main looper. */
    private static void pass(int seconds) {
        ShadowLooper.idleMainLooper(Duration.ofSeconds(seconds));
    }

    /** Starts the activity the given one started, as the system would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + next.getComponent().getShortClassName() + " (" + from.getClass().getSimpleName()
                + (from.isFinishing() ? " finished)" : ")"));
        return (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    private void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + name);
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   wrote " + file);
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * A single Robolectric test opens the splash screen, shows each of its three guide pages, and taps
 * the last page's button. It then opens the activity that the tap started, capturing each step.
 * show idles the main looper, prints the visible text and saves a PNG of the window, numbering the
 * files with the shot counter. The backend server's root goes into the norrador.api system
 * property. Both the property and the server are cleaned up in finally, even when a step throws.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import norrador.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start (`mvn test -Dtest=AppLauncher`): a first run with the backend stand-in; screens to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    /**
     * Counts saved screens across the test and prefixes each file name, as in 01-guide1.png.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("norrador.api", server.root());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // setCurrentItem with smoothScroll false switches pages at once, so each capture shows
            // the page itself and not a scroll in progress.
            for (int page = 0; page < 3; page++) {
                ((ViewPager) splash.findViewById(R.id.splash_guide_vp)).setCurrentItem(page, false);
                show(splash, "guide" + (page + 1));
            }
            splash.findViewById(R.id.splash_guide_view3_btn).performClick();
            // Robolectric records the started intent instead of launching it, so the test builds
            // the target activity itself.
            Intent next = shadowOf(splash).getNextStartedActivity(); // the last one started
            // The intent's component names the target class; the activity is built with that same
            // intent, so its extras reach it.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(started, next).setup().get(), "user-page");
        } finally {
            System.clearProperty("norrador.api");
            server.stop();
        }
    }

    private void show(Activity activity, String name) throws Exception {
        // Runs the main-looper work due within the next second, so posted layout passes and
        // delayed callbacks finish before the capture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + name);
        texts(root);
        // The decor view's laid-out size sets the bitmap size: w360dp-h640dp at hdpi's 1.5 density
        // gives 540x960 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The second capture, named guide2, becomes target/screens/02-guide2.png.
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        // PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view) {
        // Skips hidden, fully transparent or off-screen views together with their children, so
        // only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // For a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i));
        }
    }
}

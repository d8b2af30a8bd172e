/*
 * Checks how the app reacts to two push broadcasts under Robolectric. Each test sends an intent to
 * the application and idles the main looper so the receiver runs. It then inspects what came out:
 * either the broadcasts recorded by the shadow application, or the notifications recorded by the
 * shadow notification manager.
 */
package cn.norrador.app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.norrador.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeiZuPushMsgReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationChecksPushWithThePushId() {
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK").putExtra("pushId", "P1"));
        // The broadcast is only delivered when the main looper runs, so the recorded broadcasts
        // are read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The recorded list also holds the registration intent the test sent itself, so the reply
        // is taken from the end.
        Intent check = sent.get(sent.size() - 1);
        assertEquals("push_status", check.getStringExtra("method"));
        assertEquals("P1", check.getStringExtra("pushId"));
    }

    @Test
    public void notificationsUseTheAppLogoAsStatusBarIcon() {
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE")
                .putExtra("method", "notification").putExtra("title", "T").putExtra("content", "C"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted for a single "notification" message.
        assertEquals(1, shown.size());
        assertEquals(R.drawable.app_logo, shown.get(0).getSmallIcon().getResId());
    }
}

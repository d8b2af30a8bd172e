/*
 * Robolectric tests for the push receiver. deliver broadcasts a JPush-style intent with an alert
 * and optional extras, idles the main looper so the receiver runs, and returns the activity the
 * app started, or null. Opened notifications route by wname: app_systempush opens the notice list,
 * app_userinfo opens a user page for fuserid, and detail opens a web page with param passed on.
 * Missing or malformed extras, a missing param or fuserid, an unknown app_other name and every
 * other action start nothing.
 */
package cn.norrador.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.norrador.app.AppConfig;
import cn.norrador.app.notice.NoticeActivity;
import cn.norrador.app.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JiGuangPushMsgReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent deliver(String action, String extras) {
        Intent intent = new Intent(action).putExtra("cn.jpush.android.ALERT", "hi");
        if (extras != null) {
            intent.putExtra("cn.jpush.android.EXTRA", extras);
        }
        app.sendBroadcast(intent);
        // Broadcasts run on the main looper, so it is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent open(String extras) {
        return deliver("cn.jpush.android.intent.NOTIFICATION_OPENED", extras);
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsExtrasName() {
        assertEquals(NoticeActivity.class.getName(),
                open("{\"wname\":\"app_systempush\",\"param\":{}}").getComponent().getClassName());

        Intent user = open("{\"wname\":\"app_userinfo\",\"param\":{\"fuserid\":42}}");
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        // fuserid 42 arrives as the string extra userId.
        assertEquals("42", user.getStringExtra("userId"));

        Intent web = open("{\"wname\":\"detail\",\"param\":{\"u\":\"a/b\"}}");
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/detail.html", web.getStringExtra("startUrl"));
        // param is passed through as its JSON text under stringparam.
        assertEquals("{\"u\":\"a/b\"}", web.getStringExtra("stringparam"));
    }

    @Test
    public void missingOrBadExtrasAndOtherActionsOpenNothing() {
        assertNull(open(null));
        assertNull(open(""));
        assertNull(open("{oops"));
        assertNull(open("{\"wname\":\"detail\"}"));
        assertNull(open("{\"wname\":\"app_userinfo\",\"param\":{}}"));
        // An unknown app_other name opens nothing, unlike detail, which opens a web page.
        assertNull(open("{\"wname\":\"app_other\",\"param\":{}}"));
        String extras = "{\"wname\":\"app_systempush\",\"param\":{}}";
        // Only NOTIFICATION_OPENED opens a screen; received messages, received notifications and
        // click actions do not.
        assertNull(deliver("cn.jpush.android.intent.MESSAGE_RECEIVED", extras));
        assertNull(deliver("cn.jpush.android.intent.NOTIFICATION_RECEIVED", extras));
        assertNull(deliver("cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION", extras));
    }
}

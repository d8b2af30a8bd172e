/*
 * Each onChange call queries the inbox again for messages dated after construction, newest first,
 * and looks at only the newest one. The lastId field keeps a further change notification for that
 * same message from reporting it a second time.
 */
package cn.norrador.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store: when a message arrives after this observer was made, the first number of
 * 4 to 6 digits in it (the verification code) goes to the listener, once per message.
 */
public class SmsObserver extends ContentObserver {

    public interface OnSmsCodeListener {
        void onSmsCode(String code);
    }

    /**
     * The lookarounds stop a match inside a longer run of digits: in "ref 1234567 code 5821" the
     * seven digits give no match and 5821 does.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final Context context;
    /**
     * The query's date>? clause compares against this moment, so codes already in the inbox when
     * the observer is made are never reported.
     */
    private final long since = System.currentTimeMillis();
    private long lastId = -1;
    private OnSmsCodeListener listener;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    public void setOnSmsCodeListener(OnSmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"_id", "body"}, "date>?", new String[]{String.valueOf(since)}, "date desc")) {
            // Stops when there is no cursor, when no newer message exists, or when the newest one
            // was already handled by an earlier call.
            if (cursor == null || !cursor.moveToFirst() || cursor.getLong(0) == lastId) {
                return;
            }
            // lastId is set before matching, so a message that holds no code is not examined again
            // either.
            lastId = cursor.getLong(0);
            // String.valueOf turns a null body into "null", which has no digits, so no code is
            // found.
            Matcher matcher = CODE.matcher(String.valueOf(cursor.getString(1)));
            if (matcher.find() && listener != null) {
                listener.onSmsCode(matcher.group());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}

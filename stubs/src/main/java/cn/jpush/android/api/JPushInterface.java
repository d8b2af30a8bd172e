// Stand-in for JPush (cn.jpush.android.api.JPushInterface), a plain one: tags are kept in the
// app's preferences file "jpush" (key "tags") instead of being sent to the push service.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /** Replaces this device's tags; sequence identifies the request, as in the JPush API. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putStringSet("tags", new HashSet<>(tags)).apply();
    }
}

/*
 * Robolectric test that DynamicActivity starts from an intent carrying a dataphoto path, binds
 * mLlDynamic to the ll_dynamic view, and logs the path it was given.
 */
package cn.norrador.app.publish;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.norrador.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {

    @Test
    public void opensWithItsDataphotoExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class)
                .putExtra("dataphoto", "/sdcard/DCIM/1.jpg");
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();

        assertSame(activity.findViewById(R.id.ll_dynamic), activity.mLlDynamic);
        // ShadowLog keeps the log calls made during the test; one entry under the DynamicActivity
        // tag must have the extra's path as its message.
        assertTrue(ShadowLog.getLogsForTag("DynamicActivity").stream()
                .anyMatch(log -> "/sdcard/DCIM/1.jpg".equals(log.msg)));
    }
}

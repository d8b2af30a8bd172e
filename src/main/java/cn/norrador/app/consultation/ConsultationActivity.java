/*
 * Screen opened through start() with a skill id, peer account, session type, consultation type and
 * profile JSON. onCreate only shows these as text: a voice or video title, the peer with its
 * session type, the skill id, and the raw profile string.
 */
package cn.norrador.app.consultation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.norrador.app.R;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A voice (type "1") or video (type "2") consultation with the peer of a chat about a skill; shows
 * what it was opened with.
 */
public class ConsultationActivity extends AppCompatActivity {

    public static void start(Activity activity, String skillid, String account, SessionTypeEnum sessionType,
                             String type, String profileJson) {
        Intent intent = new Intent(activity, ConsultationActivity.class);
        intent.putExtra("skillid", skillid);
        intent.putExtra("account", account);
        // SessionTypeEnum is passed as a Serializable and read back with getSerializableExtra. Its
        // toString is what the screen shows.
        intent.putExtra("sessionType", sessionType);
        intent.putExtra("type", type);
        intent.putExtra("profile", profileJson);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        // Any type other than "1", null included, gets the video title. A missing account or skill
        // id is shown as "null" by string concatenation.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.consultation_title))
                .setText("1".equals(intent.getStringExtra("type")) ? "语音咨询" : "视频咨询");
        ((TextView) findViewById(R.id.consultation_account))
                .setText("对方：" + intent.getStringExtra("account") + " (" + intent.getSerializableExtra("sessionType") + ")");
        ((TextView) findViewById(R.id.consultation_skill)).setText("技能：" + intent.getStringExtra("skillid"));
        ((TextView) findViewById(R.id.consultation_profile)).setText(intent.getStringExtra("profile"));
    }
}

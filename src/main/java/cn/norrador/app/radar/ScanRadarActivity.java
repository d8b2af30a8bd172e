package cn.norrador.app.radar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Opened after a need is published: tells that the need with the given id is out and being
 * matched.
 */
public class ScanRadarActivity extends AppCompatActivity {

    public static void start(Activity activity, String needId) {
        Intent intent = new Intent(activity, ScanRadarActivity.class);
        intent.putExtra("needid", needId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("需求 " + getIntent().getStringExtra("needid") + " 已发布\n正在为你寻找附近的技能达人…");
        setContentView(text);
    }
}

package cn.norrador.app.notice.model.bean;

import android.app.Activity;
import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.notice.NoticeActivity;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.GlideConfiguration;

import com.bumptech.glide.c_2;
import com.google.b.a.a.a.a.a_2;
import com.mcxtzhang.commonadapter.b.a.b_2;
import com.mcxtzhang.commonadapter.b.f;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NoticeBean implements b_2 {

    private String time;
    private String name;
    private String imageUrl;
    private String pid;
    private Activity activity;


    public NoticeBean(Activity activity, String time, String name, String imageUrl, String pid) {
        this.activity = activity;
        this.time = time;
        this.name = name;
        this.imageUrl = imageUrl;
        this.pid = pid;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_notice_message_layout;
    }

    @Override
    public void onBind(f holder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(sdf.parse(time));
            holder.a(R.id.item_notice_message_time_text, TimeUtil.getTimeShowString(c1.getTimeInMillis(), false));
        } catch (Exception e) {
            a_2.a(e);
            holder.a(R.id.item_notice_message_time_text, time);
        }

        holder.a(R.id.item_notice_message_name_text, name);

        boolean isRunning = ActivityUtil.isRunning(NoticeActivity.class);
        if (isRunning) {
            c_2.a(activity)
                    .a(imageUrl)
                    .a(GlideConfiguration.imageOptions().f())
                    .a((ImageView) holder.a(R.id.item_notice_message_image));
        }

        holder.itemView.setOnClickListener(v -> SuperWebViewActivity.openUrlWithParams(activity, "widget/html/notice.html", new HashMap<String, String>() {{
            put("pid", pid);
            put("title", "");
        }}));

    }
}

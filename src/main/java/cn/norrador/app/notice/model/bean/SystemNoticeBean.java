package cn.norrador.app.notice.model.bean;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.notice.SystemNoticeActivity;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.JsonUtil;

import com.bumptech.glide.c_2;
import com.google.b.a.a.a.a.a_2;
import com.mcxtzhang.commonadapter.b.a.b_2;
import com.mcxtzhang.commonadapter.b.f;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SystemNoticeBean implements b_2 {

    private String time;
    private String title;
    private String imageUrl;
    private String extras;
    private Activity activity;


    public SystemNoticeBean(Activity activity, String time, String title, String imageUrl, String extras) {
        this.activity = activity;
        this.time = time;
        this.title = title;
        this.imageUrl = imageUrl;
        this.extras = extras;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_system_notice_message_layout;
    }

    @Override
    public void onBind(f holder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(sdf.parse(time));
            holder.a(R.id.item_system_notice_message_time_text, TimeUtil.getTimeShowString(c1.getTimeInMillis(), false));
        } catch (Exception e) {
            a_2.a(e);
            holder.a(R.id.item_system_notice_message_time_text, time);
        }

        boolean isRunning = ActivityUtil.isRunning(SystemNoticeActivity.class);
        if (isRunning) {
            c_2.a(activity)
                    .a(R.drawable.app_logo)
                    .a(GlideConfiguration.avatarOptions())
                    .a((ImageView) holder.a(R.id.item_system_notice_message_avatar_image));
        }

        holder.a(R.id.item_system_notice_message_content_text, title);

        holder.itemView.setOnClickListener(v -> {
            try {
                if (TextUtils.isEmpty(extras)) return;
                Map<String, Object> params = JsonUtil.parseMap(extras);
                if (params != null) {
                    String wname = (String) params.get("wname");
                    Map<String, Object> param = JsonUtil.parseMap(params.get("param").toString());
                    HashMap<String, String> par = new HashMap<>();
                    if (param != null) {
                        Iterator<Map.Entry<String, Object>> entries = param.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<String, Object> entry = entries.next();
                            par.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        if (!TextUtils.isEmpty(wname)){
                            String url = "widget/html/" + wname + ".html";
                            SuperWebViewActivity.openUrlWithParams(activity, url, par);
                        }
                    }
                }
            } catch (Exception e) {
                a_2.a(e);
            }
        });

    }
}

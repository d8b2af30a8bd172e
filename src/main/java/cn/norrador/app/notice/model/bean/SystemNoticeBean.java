/*
 * Represents one row in the system notice list for the multi-type adapter. onBind shows the
 * creation time as a relative string, falling back to the raw text. While SystemNoticeActivity is
 * running it shows the app logo as the avatar, and it shows the title as the content. A tap reads
 * the extras JSON to decide which local web page to open and with which parameters.
 */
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

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.mcxtzhang.commonadapter.rv.mul.IMulTypeHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SystemNoticeBean implements IMulTypeHelper {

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
    public void onBind(ViewHolder holder) {
        // Same parsing rule as NoticeBean: a time that does not match this pattern is shown
        // unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(time));
            holder.setText(R.id.item_system_notice_message_time_text, TimeUtil.getTimeShowString(calendar.getTimeInMillis(), false));
        } catch (Exception e) {
            e.printStackTrace();
            holder.setText(R.id.item_system_notice_message_time_text, time);
        }

        boolean isRunning = ActivityUtil.isRunning(SystemNoticeActivity.class);
        if (isRunning) {
            // The avatar is the bundled app logo for every notice, loaded only while
            // SystemNoticeActivity is running.
            Glide.with(activity)
                    .load(R.drawable.app_logo)
                    .apply(GlideConfiguration.avatarOptions())
                    .into((ImageView) holder.getView(R.id.item_system_notice_message_avatar_image));
        }

        holder.setText(R.id.item_system_notice_message_content_text, title);

        // Expected extras shape: an object with a "wname" page name and a "param" object. Example:
        // {"wname":"detail","param":{"id":"a1"}} opens widget/html/detail.html with id = "a1".
        // Empty extras do nothing. A missing "param" entry or bad JSON throws, the catch below
        // swallows it, and the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            try {
                if (TextUtils.isEmpty(extras)) return;
                Map<String, Object> params = JsonUtil.parseMap(extras);
                if (params != null) {
                    String wname = (String) params.get("wname");
                    Map<String, Object> param = JsonUtil.parseMap(params.get("param").toString());
                    HashMap<String, String> pageParams = new HashMap<>();
                    if (param != null) {
                        Iterator<Map.Entry<String, Object>> entries = param.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<String, Object> entry = entries.next();
                            // Each value is converted with String.valueOf, so nested values become
                            // their string form and a null value becomes "null".
                            pageParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        // Without a page name no page opens, even when the parameters were parsed.
                        if (!TextUtils.isEmpty(wname)){
                            String url = "widget/html/" + wname + ".html";
                            SuperWebViewActivity.openUrlWithParams(activity, url, pageParams);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }
}

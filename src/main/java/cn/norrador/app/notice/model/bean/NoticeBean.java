/*
 * Represents one row in the notice list, bound through the multi-type adapter contract:
 * getItemLayoutId picks the row layout and onBind fills it. The time text is parsed and shown as a
 * relative display string, and the name is shown as is. The image is loaded only while
 * NoticeActivity is running. Tapping the row opens the notice web page for this record's id.
 */
package cn.norrador.app.notice.model.bean;

import android.app.Activity;
import android.widget.ImageView;

import cn.norrador.app.R;
import cn.norrador.app.notice.NoticeActivity;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.GlideConfiguration;

import com.bumptech.glide.Glide;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.mcxtzhang.commonadapter.rv.mul.IMulTypeHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NoticeBean implements IMulTypeHelper {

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
    public void onBind(ViewHolder holder) {
        // A time string that does not match this pattern, or a null one, makes parsing throw, and
        // the raw string is shown instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(time));
            holder.setText(R.id.item_notice_message_time_text, TimeUtil.getTimeShowString(calendar.getTimeInMillis(), false));
        } catch (Exception e) {
            e.printStackTrace();
            holder.setText(R.id.item_notice_message_time_text, time);
        }

        holder.setText(R.id.item_notice_message_name_text, name);

        // Glide is only used while NoticeActivity is running. Otherwise the image view is left
        // untouched, so a recycled row keeps its previous image.
        boolean isRunning = ActivityUtil.isRunning(NoticeActivity.class);
        if (isRunning) {
            Glide.with(activity)
                    .load(imageUrl)
                    .apply(GlideConfiguration.imageOptions().centerCrop())
                    .into((ImageView) holder.getView(R.id.item_notice_message_image));
        }

        // The pid is passed to the notice web page as a page parameter, together with an empty
        // title.
        holder.itemView.setOnClickListener(v -> SuperWebViewActivity.openUrlWithParams(activity, "widget/html/notice.html", new HashMap<String, String>() {{
            put("pid", pid);
            put("title", "");
        }}));

    }
}

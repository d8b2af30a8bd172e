package cn.norrador.app.main.model.bean;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.superWebView.SuperWebViewActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.mcxtzhang.commonadapter.rv.mul.IMulTypeHelper;

import java.util.HashMap;
import java.util.List;

/**
 * One service of a user in a list: its title and price, then the media part each subclass binds
 * in its own layout. isAudioPlaying follows the horn animation (starAnimation/stopAnimation).
 */
public abstract class UserServiceBaseBean implements IMulTypeHelper {
    protected Activity activity;
    protected Fragment fragment;
    protected DrawableTransitionOptions drawableTransitionOptions = new DrawableTransitionOptions().crossFade();
    protected boolean isAudioPlaying;
    private String skillId;
    private String title;
    private String price;

    public UserServiceBaseBean setService(Activity activity, String skillId, String title, String price) {
        this.activity = activity;
        this.skillId = skillId;
        this.title = title;
        this.price = price;
        return this;
    }

    @Override
    public int getItemLayoutId() {
        return getItemLayoutIdAfterBase();
    }

    public abstract int getItemLayoutIdAfterBase();

    @Override
    public void onBind(ViewHolder holder) {
        holder.setText(R.id.item_home_user_service_title_text, title);
        holder.setText(R.id.item_home_user_service_price_text, price);
        onBindAfterBase(holder);
    }

    /** The media part of the item; an item without media shows only what onBind set. */
    public void onBindAfterBase(ViewHolder holder) {
    }

    /** Tracks a tap on the service's photo, audio or video. */
    protected void commit(String eventId) {
        MainApp.getInstance().commitBuryingPoint("4", eventId, "{skillid:" + skillId + "}");
    }

    /** Opens the photo viewer page on urls, showing the one at index (url) first. */
    protected void goToPhotoView(List<String> urls, int index, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("list", JSON.toJSONString(urls));
        params.put("index", String.valueOf(index));
        params.put("url", url);
        SuperWebViewActivity.openUrlWithParams(activity, "widget/html/u_photoview.html", params);
    }

    protected void starAnimation(ImageView view) {
        isAudioPlaying = true;
        Animation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    protected void stopAnimation(ImageView view) {
        isAudioPlaying = false;
        view.clearAnimation();
    }
}

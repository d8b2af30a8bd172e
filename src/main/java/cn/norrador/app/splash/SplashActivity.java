/*
 * Decides what the launch screen shows and when to hand off to MainActivity. On the first splash
 * of a process, a first install gets three swipeable guide pages ending in an enter button. Later
 * runs get a randomly picked cached ad, image or video, with a skip button and a countdown that
 * onResume starts through countdownHandler. A splash opened again in the same process goes
 * straight to jumpToMain, which routes notification or chat launch extras to MainActivity when a
 * user id exists. The cached ad list is read before SplashAdPresenter fetches a new one, so a
 * fetch only affects later launches.
 */
package cn.norrador.app.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.AppState;
import cn.norrador.app.R;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.mvp.view.impl.base.BaseActivity;
import cn.norrador.app.splash.ad.SplashAdPresenter;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.PrefsUtil;
import cn.norrador.app.util.ScreenSettingUtil;
import cn.norrador.app.util.ScreenUtil;
import cn.norrador.app.util.SplitUtil;
import cn.norrador.app.util.VideoProxyUtil;
import cn.norrador.app.view.CustomVideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.permission.MPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Static, so it lives for the process rather than for one activity: the first onResume clears
     * it, and any splash created afterwards in the same process goes straight to jumpToMain in
     * onCreate.
     */
    private static boolean firstLaunch = true;// 是否首次启动

    /**
     * Static and shared by the ad click, skip and back handlers; once set, the countdown's final
     * tick does not navigate. Reset to false in onCreate and in each onResume.
     */
    private static boolean adClicked = false;// 用户是否已点击广告或跳过

    private View adLayout;
    private ImageView adImage;
    private CustomVideoView adVideo;// 广告为视频模式

    private SplashAdPresenter presenter;

    private RelativeLayout videoLayout;// 为视频模式布局

    /**
     * Loaded from the "splash_first" preference, true when absent, and written back as false in
     * the first onResume, so the guide shows on the first run only.
     */
    private boolean isFirstRun;// 是否首次运行（显示引导页）

    private TextView adTimeText;// 广告剩余时间

    private MagicIndicator guideIndicator;

    private List<View> guideViews;// 引导页布局集合

    /**
     * Request code handed to MPermission; onRequestPermissionsResult forwards whatever code it
     * receives.
     */
    private final int requestCode = 101;
    /**
     * Shows 3, 2, 1, 0 on screen; the tick that finds it below zero ends the wait. onResume sets
     * it to -1 when no countdown is wanted, so a single tick jumps at once.
     */
    private int countdown = 3;// 广告倒计时---3秒后直接跳转到主页面
    /**
     * Read by onResume to choose between a timed countdown and an immediate jump, and by
     * onNewIntent to avoid leaving while an ad is counting down. Cleared by the final tick and by
     * every click handler.
     */
    private boolean waitingForAd = false;// 是否等待广告倒计时，true为是
    private boolean handled = false;// 应用是否已经处理过了

    // 倒计时
    private Handler countdownHandler = new Handler() {

        // Each message 1000 either shows the current count and schedules the next tick a second
        // later, or, once the count is negative, stops rescheduling and leaves unless an ad was
        // clicked. Trace from onResume's 500 ms start: labels 3, 2, 1, 0 appear at 0.5, 1.5, 2.5
        // and 3.5 s, and the tick at 4.5 s finds -1 and calls jumpToMain. The no-argument Handler
        // posts to the looper of the thread that built the activity.
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (countdown >= 0) {
                    // Scheduling the next tick here keeps the chain going; only the negative
                    // branch stops it.
                    countdownHandler.sendEmptyMessageDelayed(1000, 1000);
                    adTimeText.setText(new StringBuffer(countdown + " 跳过"));
                    countdown--;
                } else {
                    waitingForAd = false;
                    // 跳转到下一个页面

                    // 倒计时结束，没有点击广告，自然跳转
                    if (!adClicked) {
                        jumpToMain();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public BasePresenter createPresenter() {
        // The presenter field is assigned only here, through createSplashPresenter; the
        // loadFirstScreenAd call at the end of onCreate needs this to have run by then.
        return createSplashPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        videoLayout = findViewById(R.id.splash_video_layout);

        // 广告布局
        adLayout = findViewById(R.id.splash_advertisement_layout);
        adImage = findViewById(R.id.splash_advertisement_image);
        adVideo = findViewById(R.id.splash_advertisement_video);
        adTimeText = findViewById(R.id.splash_advertisement_time);

        initSettings();

        AppConfig.setCurrentActivity(this);
        AppConfig.init(this);

        // Defaults to true so a fresh install sees the guide pages.
        isFirstRun = PrefsUtil.getBoolean(getActivity(), "splash_first", true);
        adClicked = false;
        AppState.setSplashRunning(true);
        // On re-creation the launch intent is swapped for an empty Intent, so jumpToMain does not
        // route the original notification or chat extras again.
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }

        // firstLaunch still true means no splash has reached onResume in this process yet;
        // otherwise the guide and ad are skipped.
        if (!firstLaunch) {
            jumpToMain();
        } else {// 显示引导或者广告
            showSplashContent();
        }

        // 请求权限
        requestPermissions();

        // 加载广告URL数据
        presenter.loadFirstScreenAd();
    }

    /**
     * 所需的全部权限
     */
    private final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
    };

    /**
     * Asks for the location and phone-call permissions through MPermission under requestCode;
     * replies are passed back to MPermission in onRequestPermissionsResult. The splash flow goes
     * on without waiting for the answer.
     */
    private void requestPermissions() {
        /**
         * 注意： 1. 在Android6.0之前(target宿主>=23)，只要申明了权限(和SDcard读写),默认就允许了。
         */
        MPermission.printMPermissionResult(true, this, permissions);
        MPermission.with(SplashActivity.this).setRequestCode(requestCode)
                .permissions(permissions).request();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        MPermission.onRequestPermissionsResult(SplashActivity.this, requestCode,
                permissions, grantResults);
    }

    /**
     * Acts only on the first splash of the process, and only once, since firstLaunch is cleared
     * straight away. On the guide's first run it just stores splash_first as false and starts no
     * countdown, leaving the guide's button as the way out. Otherwise it starts the countdown 500
     * ms later when an ad wait is pending, or sends one tick with countdown -1 so the handler
     * jumps at once.
     */
    @Override
    protected void onResume() {

        // Resumes the ad video before super; the matching pause is in onPause.
        if (adVideo != null) {
            adVideo.resume();
        }
        super.onResume();
        adClicked = false;
        if (firstLaunch) {
            firstLaunch = false;

            // 首次运行时显示引导页，不启动倒计时
            if (isFirstRun) {
                isFirstRun = false;
                PrefsUtil.putBoolean(getActivity(), "splash_first",
                        isFirstRun);
                return;
            }

            // 显示广告
            if (waitingForAd) {
                countdownHandler.sendEmptyMessageDelayed(1000, 500);
            } else {
                countdown = -1;
                countdownHandler.sendEmptyMessage(1000);
            }
        }
    }

    /**
     * A new launch that arrives while this splash is on top is kept with setIntent so jumpToMain
     * reads its extras; with no ad countdown pending it leaves at once, otherwise the countdown's
     * end uses the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (!waitingForAd) {
            jumpToMain();
        }
    }

    /**
     * Every exit through enterMain, enterMainWithAd or jumpToMain ends here, so all of them get
     * the no-animation transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); // 取消动画
    }

    @Override
    protected void onDestroy() {
        if (adVideo != null) {
            // Stopped before super.onDestroy; this is the counterpart of the resume and pause
            // calls. The splash-running flag set in onCreate and pending countdown ticks are
            // cleared here.
            adVideo.stopPlayback();
        }
        super.onDestroy();
        countdownHandler.removeCallbacksAndMessages(null);
        AppState.setSplashRunning(false);
    }

    /**
     * Clearing the bundle before super drops anything put in it earlier, while whatever super then
     * adds is kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.clear();
        super.onSaveInstanceState(outState);
    }

    /**
     * Notification extras are checked before chat or call extras. When firstLaunch is already
     * cleared and getIntent() gives null, the splash just closes instead of opening MainActivity.
     */
    private void jumpToMain() {
        final Intent intent = getIntent();
        // Notification and session extras are only looked at when AccountUtil has a user id.
        // Otherwise every path takes the default entry into the main screen.
        if (!TextUtils.isEmpty(AccountUtil.getUserId()) && intent != null) {
            // 通过通知栏消息启动
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                forwardNotifyContent(intent);
                return;
            }

            // 通过点对点会话或音视频通话启动
            if (intent.hasExtra("EXTRA_JUMP_P2P")
                    || intent.hasExtra("INTENT_ACTION_AVCHAT")) {
                handleP2PIntent(intent);
                return;
            }
        }

        if (!firstLaunch && intent == null) {
            finish();
            return;
        }

        enterMainDefault();
    }

    // 转发通知栏消息内容到主界面
    private void forwardNotifyContent(Intent intent) {
        // A value under this key that is not an ArrayList makes this cast throw
        // ClassCastException.
        ArrayList contents = (ArrayList) intent
                .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        Intent cacheIntent = null;
        // Only a list of exactly one entry is forwarded, as that single item. A null, empty or
        // longer list enters the main screen with no extras.
        if (contents != null && contents.size() == 1) {
            cacheIntent = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT",
                    (Serializable) contents.get(0));
        }

        enterMain(cacheIntent);
    }

    // 将会话启动的 Intent 原样交给主界面
    private void handleP2PIntent(Intent intent) {
        // Hands the launch intent itself, with its chat or call extras, to MainActivity as extras.
        enterMain(intent);
    }

    //加载展示广告presenter
    public SplashAdPresenter createSplashPresenter() {
        presenter = new SplashAdPresenter(getActivity());
        return presenter;
    }


    /**
     * Sets up either the guide or the ad view; it only prepares the screen, while leaving is
     * driven by onResume's countdown or by the buttons. Any exception, including bad cached JSON,
     * is printed and swallowed.
     */
    private void showSplashContent() {
        try {
            //如果是第一次运行，显示加载页面
            if (isFirstRun) {
                videoLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);

                showGuide(); // 显示引导页
                waitingForAd = false;
            } else {//加载广告

                videoLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                try {
                    //广告列表
                    String adListJson = PrefsUtil.getString(getActivity(),
                            "FirstScreenADList");
                    // The cache holds one card per ad joined by "&", as FirstScreenAdLoader stores
                    // it; the size and empty-first-element check skip the ad when nothing usable
                    // is cached.
                    List<String> adCards = SplitUtil.split(adListJson, "&");
                    //得到广告列表后 进行数据处理
                    if (adCards.size() > 0 && !adCards.get(0).equals("")) {

                        //广告列表 随机生成一个广告数据
                        String adsCard = adCards.get(Math.abs(new Random()
                                .nextInt()) % adCards.size());

                        // Each card must be a JSON object with adsort, adurl and adurlfull; a
                        // parse failure is caught below and no ad is shown.
                        JSONObject object = JSON.parseObject(adsCard);
                        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(getActivity());

                        int windowHeight = dm.heightPixels;
                        int windowWidth = dm.widthPixels;

                        // Integer division: 1920x1080 gives 1 and keeps "adurl", while 2400x1080
                        // gives 2 and picks "adurlfull". A screen counts as tall only when its
                        // height is at least twice its width.
                        int ratio = windowHeight / windowWidth;
                        int isTallScreen = 0;// 1表示高宽比较大的屏幕，使用全屏图
                        if (ratio > 1) {
                            isTallScreen = 1;
                        }

                        // 1为图片广告 其他为视频广告
                        String adsort = object.getString("adsort");
                        // Only adsort "1" is an image; any other value, including a missing one,
                        // takes the video branch.
                        if ("1".equals(adsort)) {
                            String url = "";
                            if (isTallScreen == 0) {
                                url = object.getString("adurl");
                            } else {
                                url = object.getString("adurlfull");
                            }

                            //如果该activity 被销毁,图片异步线程继续执行将会抛异常
                            Activity activity = getActivity();
                            if (ActivityUtil.isActivityAlive(SplashActivity.class)) {
                                Glide.with(activity).load(url)
                                        .apply(new RequestOptions().placeholder(R.drawable.splash_advertisement_image)
                                                .error(R.drawable.splash_advertisement_image).centerCrop())
                                        .transition(new DrawableTransitionOptions().crossFade(500)).into(adImage);
                            }
                        } else {// 展示视频广告

                            String url = "";
                            if (isTallScreen == 0) {
                                url = object.getString("adurl");
                            } else {
                                url = object.getString("adurlfull");
                            }

                            // An empty URL leaves the video hidden and unstarted; the image click
                            // listener below is still attached.
                            if (!TextUtils.isEmpty(url)) {
                                adVideo.setVisibility(View.VISIBLE);
                                // Plays from the address VideoProxyUtil returns for the ad URL,
                                // not from the ad URL directly.
                                adVideo.setVideoURI(Uri.parse(VideoProxyUtil
                                        .getInstance(getActivity()).getProxyUrl(url)));
                                adVideo.start();
                            }
                        }

                        // 点击广告事件
                        adImage.setOnClickListener(view -> {
                            // Marks the ad as taken so the countdown's last tick does not also
                            // navigate, then passes the raw card string to MainActivity when a
                            // user id exists; without one the ad is dropped and the default entry
                            // is used.
                            waitingForAd = false;
                            adClicked = true;

                            if (!TextUtils.isEmpty(AccountUtil.getUserId())) {
                                enterMainWithAd(adsCard);
                            } else {
                                enterMainDefault();
                            }
                        });

                        // 点击广告事件
                        adVideo.setOnClickListener(view -> {
                            // Same handling as the image click, for the video view.
                            waitingForAd = false;
                            adClicked = true;

                            if (!TextUtils.isEmpty(AccountUtil.getUserId())) {
                                enterMainWithAd(adsCard);
                            } else {
                                enterMainDefault();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 点击跳过事件
                findViewById(R.id.splash_advertisement_pass_layout)
                        .setOnClickListener(view -> {
                            // Attached outside the inner try, so skipping works even when the
                            // cached ad failed to parse. Skip goes through jumpToMain, unlike an
                            // ad click, so notification or chat extras still apply.
                            waitingForAd = false;
                            adClicked = true;
                            jumpToMain();
                        });

            }

            // Reached after either branch, so the guide branch's earlier false is overwritten;
            // onNewIntent then does not jump while the guide is up, and the first onResume returns
            // before any countdown.
            waitingForAd = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示引导页面
    private void showGuide() {

        // Builds the three inflated pages into the ViewPager and binds a MagicIndicator to it
        // through ViewPagerHelper. The indicator's count is fixed at 3 below and must match
        // guideViews.size() if pages are added or removed.
        ViewPager guidePager = findViewById(R.id.splash_guide_vp);

        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.splash_guide_view1, null);
        View view2 = inflater.inflate(R.layout.splash_guide_view2, null);
        View view3 = inflater.inflate(R.layout.splash_guide_view3, null);

        guideViews = new ArrayList<>();
        guideViews.add(view1);
        guideViews.add(view2);
        guideViews.add(view3);

        PagerAdapter pagerAdapter = new GuidePagerAdapter();
        guidePager.setAdapter(pagerAdapter);
        guidePager.setCurrentItem(0);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still kept alive.
        guidePager.setOffscreenPageLimit(0);

        guideIndicator = findViewById(R.id.splash_guide_mi);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView titleView =
                        new SimplePagerTitleView(context);
                titleView.setNormalColor(Color.WHITE);
                titleView.setSelectedColor(Color.GREEN);
                // Titles are empty; only the green line marks the current page.
                titleView.setText("");
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator =
                        new LinePagerIndicator(context);
                indicator.setColors(Color.GREEN);
                indicator.setScrollBarSize(getResources().getDimensionPixelSize(
                        R.dimen.x100));
                return indicator;
            }
        });
        guideIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(guideIndicator, guidePager);
    }

    /**
     * 初始化屏幕状态栏的透明
     */
    private void initSettings() {
        ScreenSettingUtil mSettingUtil = new ScreenSettingUtil(
                this);
        mSettingUtil.setTranslucentStatus(true);
    }

    // 引导页面的适配器
    public class GuidePagerAdapter extends PagerAdapter {

        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the same View objects every time, not fresh inflations; destroyItem
            // removes them from the container so they can be added again when swiped back, since a
            // View may have only one parent. Only the last page gets the enter listener, which
            // opens MainActivity with no extras.
            View view = guideViews.get(position);
            if (position == guideViews.size() - 1) {
                RelativeLayout login = (RelativeLayout) view
                        .findViewById(R.id.splash_guide_view3_btn);
                login.setOnClickListener(view1 -> enterMainDefault());
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * Back ends the whole process instead of closing the splash, after marking the ad as taken;
     * returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            waitingForAd = false;
            adClicked = true;
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 直接进入主界面
     */
    private void enterMainDefault() {
        enterMain(null);

    }

    /**
     * 带广告屏幕的 主界面
     */
    private void enterMainWithAd(String adsCard) {
        // Passes the chosen ad card string unchanged to MainActivity, with no other extras.
        MainActivity.startWithAd(this, null, adsCard);
        finish();
    }

    /**
     * 主页面
     */
    private void enterMain(Intent extras) {
        // Null extras means a plain entry; the splash finishes either way, so back does not return
        // to it.
        MainActivity.start(this, extras);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adVideo != null) {
            adVideo.pause();
        }
    }
}

/*
 * Shows the signed-in user's profile screen: nickname, counters, avatar, wallet and income, order
 * badges, a strip of recent dynamic pictures, auth badges and a skill summary. initViews binds the
 * views and points each entry at a web page through SuperWebViewActivity. initData sets up the
 * pull-down refresh, the title fade on scroll and the two picture strips, then asks the presenter
 * for five data sets if a user is logged in. Each reply returns as an event that onEvent
 * dispatches by name to one handler, which acts only if the event is addressed to this class. The
 * picture lists are shared with their adapters, so the handlers change them in place and then
 * notify.
 */
package cn.norrador.app.main.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.dto.BaseUserInfoDto;
import cn.norrador.app.dto.FUserIDAlbumListPageDto;
import cn.norrador.app.dto.GetUserBalanceDto;
import cn.norrador.app.dto.GetUserOrderNumDto;
import cn.norrador.app.dto.GetUserSkillNumDto;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.main.model.UserPresenter;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.mvp.view.impl.base.BaseFragment;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.PrefsUtil;
import cn.norrador.app.util.StringUtil;
import cn.norrador.app.view.MyRefreshViewHeader;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.netease.nim.uikit.event.Event;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserFragment extends BaseFragment {

    private LinearLayout myDynamicLayout, authLayout;
    private XRefreshView refreshView;
    private XScrollView scrollView;
    private TextView titleText, nicknameText, likeNumText, integralNumText, fansNumText, portraitVipText,
            walletText, incomeText, orderIngNumText, orderIngCommentNumText, myDynamicNumText, skillNumText;
    private RelativeLayout orderIngNumLayout, orderIngCommentNumLayout, statusBarTitleLayout;
    private ImageView portraitImage;

    /**
     * Each adapter renders the list of the same prefix below, so the handlers clear and refill
     * that list object and must never replace it.
     */
    private SingleAdapter<String> dynamicAdapter, authAdapter;
    private ArrayList<String> dynamicPictures, authPictures;

    /**
     * Set in newPresenter; every request passes this fragment, and the handlers only accept
     * replies whose target is this class.
     */
    private UserPresenter presenter;

    @Override
    public BasePresenter createPresenter() {
        // Goes through newPresenter so the returned presenter and the field are the same object.
        return newPresenter();
    }

    @Override
    public void initViews() {
        refreshView = findView(R.id.fragment_user_refresh_view);
        scrollView = findView(R.id.fragment_user_scroll_view);
        titleText = findView(R.id.fragment_user_title_text);

        myDynamicLayout = findView(R.id.fragment_user_my_dynamic_layout);

        nicknameText = findView(R.id.fragment_user_nickname_text);
        likeNumText = findView(R.id.fragment_user_like_num_text);
        integralNumText = findView(R.id.fragment_user_integral_num_text);
        fansNumText = findView(R.id.fragment_user_fans_num_text);
        portraitImage = findView(R.id.fragment_user_portrait);
        portraitVipText = findView(R.id.fragment_user_portrait_vip_text);
        walletText = findView(R.id.fragment_user_wallet);
        incomeText = findView(R.id.fragment_user_income);
        orderIngNumText = findView(R.id.fragment_user_order_ing_num);
        orderIngCommentNumText = findView(R.id.fragment_user_order_ing_comment_num);
        orderIngNumLayout = findView(R.id.fragment_user_order_ing_num_layout);
        orderIngCommentNumLayout = findView(R.id.fragment_user_order_ing_comment_num_layout);
        myDynamicNumText = findView(R.id.fragment_user_my_dynamic_num);
        skillNumText = findView(R.id.fragment_user_skill_num);
        authLayout = findView(R.id.fragment_user_user_auth_layout);

        statusBarTitleLayout = findView(R.id.status_bar_title_layout);

//            设置
            findView(R.id.fragment_user_setting_layout).setOnClickListener(view -> {
                // The settings page is the only entry opened for a result, with request code 1001;
                // the others open without one.
                SuperWebViewActivity.openUrlForResult(getActivity(), 1001, "widget/html/u_set_index.html", null, false);
            });

//            粉丝数
            findView(R.id.fragment_user_fans_num_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_fans.html");
            });

//            积分
            findView(R.id.fragment_user_integral_num_layout).setOnClickListener(v-> {
                // helpview.html is opened from several entries (integral, coupon, money strategy,
                // inviting friends, questions), told apart only by the pid value in the map.
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/helpview.html",
                         new HashMap<String,String>(){{put("pid","20");}});
            });

//            赞数
            findView(R.id.fragment_user_like_num_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_zanwo.html");
            });

//            钱包
            findView(R.id.fragment_user_wallet_layout).setOnClickListener(view -> {
                // The wallet, avatar, upgrade VIP, money strategy, question and feedback entries
                // each log a point with "4" and their own key before opening their page.
                MainApp.getInstance().commitBuryingPoint("4","account","");
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_account.html");
            });

//            收益
            findView(R.id.fragment_user_income_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_bill.html",new HashMap<String,String>(){{put("jump","3");}});
            });

//            充值
            findView(R.id.fragment_user_recharge_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/topup.html");
            });

//            提现
            findView(R.id.fragment_user_put_forward_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_cash.html");
            });

//            全部订单
            findView(R.id.fragment_user_order_all_layout).setOnClickListener(view -> {
                // require.html serves all four order entries; only the jump value differs: 0 for
                // all, 1 for in progress, 3 for awaiting comment, 4 for finished.
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/require.html",new HashMap<String,String>(){{put("jump","0");}});
            });

//            进行中订单
            findView(R.id.fragment_user_order_ing_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/require.html",new HashMap<String,String>(){{put("jump","1");}});
            });

//            待评订单
            findView(R.id.fragment_user_order_ing_comment_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/require.html",new HashMap<String,String>(){{put("jump","3");}});
            });

//            已完成订单
            findView(R.id.fragment_user_order_end_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/require.html",new HashMap<String,String>(){{put("jump","4");}});
            });

//            查看全部动态
            findView(R.id.fragment_user_layout3).setOnClickListener(view -> {
                // The user id is read when the click happens, so a login after initViews is still
                // picked up.
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/u_trends.html",new HashMap<String,String>(){{put("userid", MainApp.getInstance().getUserid());}});
            });

//            头像
            findView(R.id.fragment_user_portrait).setOnClickListener(view -> {
                MainApp.getInstance().commitBuryingPoint("4","userinfo","");
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_set.html");
            });

            // The long press shows nothing. Returning false leaves it unconsumed, so the click
            // listener above also fires on release and opens the profile page.
            findView(R.id.fragment_user_portrait).setOnLongClickListener(view -> {
                return false;
            });

//            技能管理
            findView(R.id.fragment_user_skill_manage_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(),"widget/html/u_skill_list.html");
            });

//            我的认证
            findView(R.id.fragment_user_my_auth_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrl(getActivity(), "widget/html/u_authentication.html");
            });

//            优惠券
            findView(R.id.fragment_user_coupon_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/helpview.html",
                         new HashMap<String,String>(){{put("pid","29");}});
            });

//            升级VIP
            findView(R.id.fragment_user_upgrade_vip_layout).setOnClickListener(view -> {
                MainApp.getInstance().commitBuryingPoint("4","updatevip","");
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/activity.html",
                         new HashMap<String,String>(){{put("pid","5");put("tit","VIP会员特权");}});
            });

//            赚钱攻略
            findView(R.id.fragment_user_get_money_strategy_layout).setOnClickListener(view -> {
                MainApp.getInstance().commitBuryingPoint("4","learning","");
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/helpview.html",
                         new HashMap<String,String>(){{put("pid","9");}});
            });


//            邀请好友
            findView(R.id.fragment_user_inviting_friends_layout).setOnClickListener(view -> {
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/helpview.html",
                        new HashMap<String,String>(){{put("pid","27");}});
            });

//            常见问题
            findView(R.id.fragment_user_normal_question_layout).setOnClickListener(view -> {
                MainApp.getInstance().commitBuryingPoint("4","question","");
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/helpview.html",new HashMap<String,String>(){{put("pid","4");put("tit","常见问题");}});
            });

//            问题反馈
            findView(R.id.fragment_user_question_feedback_layout).setOnClickListener(view -> {
                MainApp.getInstance().commitBuryingPoint("4","feedback","");
                SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/suggest.html",new HashMap<String,String>(){{put("tit","问题反馈");}});
            });
    }

    @Override
    public void initData() {
        fitStatusBar(findView(R.id.status_bar_layout), findView(R.id.fragment_user_layout1));
        fitStatusBar(statusBarTitleLayout, findView(R.id.fragment_user_title_layout));

        initRefreshView();
        initScrollListener();
        initDynamicList();
        initAuthList();
        // When no user is logged in, the views keep their layout defaults until a USER_LOGIN_IN
        // event makes onUserLogin send the same five requests.
        if (MainApp.getInstance().isUserLogin()) {
            // Each request's reply goes to its own handler, and no handler reads what another one
            // set.
            presenter.requestUserBaseInfo(this);
            presenter.requestUserBalance(this);
            presenter.requestUserOrderNum(this);
            presenter.requestAlbumList(this);
            presenter.requestUserSkillNum(this);
        }
    }

    @Override
    protected void onEvent(Event event) {
        try {
            // Names not listed fall through to default and are ignored; any exception from a
            // handler is printed and goes no further.
            switch (event.getName()) {
                case "USER_LOGIN_IN":
                    onUserLogin(event);
                    break;
                case "GET_USER_BASE_INFO":
                    onUserInfoLoaded(event);
                    break;
                case "GET_USER_BALANCE":
                    onBalanceLoaded(event);
                    break;
                case "GET_USER_ORDER_NUM":
                    onOrderNumLoaded(event);
                    break;
                case "GET_FUSERID_ALBUM_LIST_PAGE":
                    onAlbumLoaded(event);
                    break;
                case "GET_USER_SKILL_NUM":
                    onSkillNumLoaded(event);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUserLogin(Event event) {
        // Same five requests as initData, so logging in after the screen is built fills it without
        // recreating it.
        presenter.requestUserBaseInfo(this);
        presenter.requestUserBalance(this);
        presenter.requestUserOrderNum(this);
        presenter.requestAlbumList(this);
        presenter.requestUserSkillNum(this);
    }

    private void onUserInfoLoaded(Event<BaseUserInfoDto> event) {
        try {
            // The class comparison drops replies meant for other screens that use the same event
            // names.
            if (this.getClass() == event.getTo()) {
                BaseUserInfoDto dto = event.getData();
                if (dto != null) {
                    nicknameText.setText(dto.getNickname());

                    // If map is null, mapNum stays 0 and the loop never reaches map.getJfurl(); a
                    // non-numeric num is caught before the loop runs, so the list stays empty.
                    int mapNum = 0;
                    List<String> mapList = new ArrayList<>();
                    try {
                        BaseUserInfoDto.Map map = dto.getMap();
                        if (map != null)
                            mapNum = Integer.valueOf(map.getNum());
                        for (int i = 0; i < mapNum; i++)
                            mapList.add(map.getJfurl());
                    } catch (NumberFormatException e) {
                        //数量无效时忽略
                    }

                    fansNumText.setText(dto.getFensinum());
                    integralNumText.setText(dto.getIntegral());
                    likeNumText.setText(dto.getDianzannum());

                    // The avatar load is skipped while MainActivity is not alive, and the portrait
                    // then keeps its previous image.
                    if (ActivityUtil.isActivityAlive(MainActivity.class)) {
                        // Loads the avatar URL with the avatar options, crops it to a circle and
                        // cross-fades it in over 500 ms.
                        Glide.with(this).load(dto.getAvatar()).apply(GlideConfiguration.avatarOptions().circleCrop()).transition(new DrawableTransitionOptions().crossFade(500)).into(portraitImage);
                    }

                    List<String> pics = dto.getUserauthpic();
                    // Clearing first keeps repeated replies from piling up badges; a null picture
                    // list leaves the auth strip empty.
                    authPictures.clear();
                    if (pics != null) {
                        for (String a : pics) {
                            authPictures.add(a);
                        }
                    }
                    authAdapter.notifyDatasetChanged();

                    // Each handled reply overwrites the avatar URL stored under "userAvatar".
                    PrefsUtil.putString(getActivity(), "userAvatar", dto.getAvatar());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every info reply ends a pull-down refresh, also one without data or one whose
            // handling threw.
            if (refreshView != null && refreshView.mPullRefreshing)
                refreshView.stopRefresh();
        }
    }

    private void onBalanceLoaded(Event<GetUserBalanceDto> event) {
        try {
            if (this.getClass() == event.getTo()) {
                GetUserBalanceDto dto = event.getData();
                // Both values are strings parsed as doubles; a null dto or a non-numeric value
                // throws, is caught below, and leaves the old texts in place.
                double balance = Double.valueOf(dto.getBalance());
                double cashbalance = Double.valueOf(dto.getCashbalance());
                // The wallet shows the sum and income shows only cashbalance, both with two
                // decimals: balance "12.5" and cashbalance "3" give "15.50" and "3.00".
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                walletText.setText(decimalFormat.format(balance + cashbalance) + "");
                incomeText.setText(decimalFormat.format(cashbalance) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOrderNumLoaded(Event<GetUserOrderNumDto> event) {
        try {
            if (this.getClass() == event.getTo()) {
                GetUserOrderNumDto dto = event.getData();
                String ingNum = dto.getIngnum();
                String ingCommentNum = dto.getIngcommentnum();

                // An empty or "0" count hides the badge with INVISIBLE, which keeps its space so
                // the row does not shift; any other string is shown as it is.
                if (TextUtils.isEmpty(ingNum) || ingNum.equals("0")) {
                    orderIngNumLayout.setVisibility(View.INVISIBLE);
                } else {
                    orderIngNumLayout.setVisibility(View.VISIBLE);
                    orderIngNumText.setText(ingNum);
                }

                if (TextUtils.isEmpty(ingCommentNum) || ingCommentNum.equals("0")) {
                    orderIngCommentNumLayout.setVisibility(View.INVISIBLE);
                } else {
                    orderIngCommentNumLayout.setVisibility(View.VISIBLE);
                    orderIngCommentNumText.setText(ingCommentNum);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAlbumLoaded(Event<FUserIDAlbumListPageDto> event) {
        try {
            if (this.getClass() == event.getTo()) {

                FUserIDAlbumListPageDto dto = event.getData();

                if (dto != null) {
                    List<FUserIDAlbumListPageDto.RecordList> recordList = dto.getRecordList();
                    if (recordList != null) {

                        // The strip is cleared only once recordList is known to be non-null, so a
                        // reply without records keeps the strip as it was.
                        dynamicPictures.clear();

                        for (FUserIDAlbumListPageDto.RecordList list : recordList) {

                            String type = list.getType();
                            String picture = list.getPicture();

                            // A null type makes the string switch throw a NullPointerException,
                            // caught below; the strip is then left partly rebuilt and the adapter
                            // is not notified.
                            switch (type) {
                                case "0":
                                    //逗号分隔的多张图片，最多保留4张
                                    for (String str : StringUtil.split(picture, ",")) {
                                        // The cap counts across all records: records "a,b,c" (type
                                        // 0) and then two type-1 records add a, b, c and the first
                                        // JSON picture, and nothing after that.
                                        if (dynamicPictures.size() < 4)
                                            dynamicPictures.add(str);
                                    }
                                    break;
                                case "1":
                                    //JSON中的单张图片
                                    String path = JSON.parseObject(picture).getString("picture");
                                    if (dynamicPictures.size() < 4)
                                        dynamicPictures.add(path);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The "+" tile is added after the cap, so the strip holds at most five
                        // items and shows the add tile even when there are no records.
                        dynamicPictures.add("+");
                        dynamicAdapter.notifyDatasetChanged();
                        // The count shown is the total from the reply and may be larger than the
                        // four pictures shown.
                        myDynamicNumText.setText(dto.getRecordCount());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onSkillNumLoaded(Event<GetUserSkillNumDto> event) {
        try {
            if (this.getClass() == event.getTo()) {
                GetUserSkillNumDto dto = event.getData();

                String one, two, three;

                String close = dto.getClosenum();
                String success = dto.getSuccessnum();

                // Any null count throws on equals and is caught below, leaving the text unchanged.
                if (close.equals("0") && success.equals("0")) {
                    one = "你还没有发布过技能";
                } else {
                    one = success + "个正在接单";
                }

                String ing = dto.getIngnum();
                if (ing.equals("0")) {
                    two = "";
                } else {
                    two = "，" + ing + "个审核中";
                }

                String fail = dto.getFailnum();
                if (fail.equals("0")) {
                    three = "";
                } else {
                    three = "，" + fail + "个待完善";
                }

                // For example, close "0", success "2", ing "1" and fail "0" give "2个正在接单，1个审核中";
                // with close and success both "0" the first part is "你还没有发布过技能".
                skillNumText.setText(one + two + three);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initRefreshView() {
        // Pull-down refresh only; load-more from the bottom is off.
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveForHorizontal(true); //解决横向滑动冲突的问题
        refreshView.setCustomHeaderView(new MyRefreshViewHeader(getActivity()));
        initRefreshListener();
    }

    private void initRefreshListener() {
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh sends four of the five requests, without the skill count; the refresh
                // indicator is stopped in onUserInfoLoaded's finally block, so it ends when the
                // info reply is handled.
                presenter.requestUserBaseInfo(UserFragment.this);
                presenter.requestUserBalance(UserFragment.this);
                presenter.requestUserOrderNum(UserFragment.this);
                presenter.requestAlbumList(UserFragment.this);
            }

        });
    }

    private void initScrollListener() {
        scrollView.setOnScrollListener(new XScrollView.OnScrollListener() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Over the first 120 px of scroll the title and status-bar title fade in with
                // alpha t/120 (t = 60 gives 0.5), and the title only becomes clickable past 120.
                if (t <= 120) {
                    titleText.setAlpha(t / 120f);
                    statusBarTitleLayout.setAlpha(t / 120f);
                    titleText.setClickable(false);
                } else {
                    titleText.setAlpha(1);
                    statusBarTitleLayout.setAlpha(1);
                    titleText.setClickable(true);
                }
            }

            @Override
            public void onScrollStateChanged(ScrollView scrollView, int scrollState, boolean arriveBottom) {
            }
        });
    }


    private void initDynamicList() {
        dynamicPictures = new ArrayList<>();
        dynamicAdapter = new SingleAdapter<String>(getActivity(), dynamicPictures, R.layout.item_my_dynamic_layout) {
            @Override
            public void onBindViewHolder(ViewGroup parent, ViewHolder holder, String item, int position) {
                // "+" is the add tile that onAlbumLoaded appends. It shows a fixed drawable and
                // opens the page for adding a dynamic, and it returns before the image load below.
                if (item.equals("+")) {
                    holder.setImageResource(R.id.item_my_dynamic_image, R.drawable.item_my_dynamic_image);
                    holder.setOnClickListener(R.id.item_my_dynamic_image, view -> {
                        SuperWebViewActivity.openUrl(mContext, "widget/html/u_trends_add.html");
                    });
                    return;
                } else {
                    if(ActivityUtil.isActivityAlive(MainActivity.class)){
                        // The query string asks the image host for a 178 by 178 fill resize on a
                        // white background. The load is skipped while MainActivity is not alive.
                        Glide.with(UserFragment.this).load(item + "?x-oss-process=image/resize,m_fill,h_178,w_178,color_FFFFFF").apply(GlideConfiguration.defaultOptions()).into((ImageView) holder.getView(R.id.item_my_dynamic_image));
                    }
                }

                // Each bind sets the view-all listener again to the same trends page, reading the
                // user id when clicked.
                findView(R.id.fragment_user_layout3).setOnClickListener(view -> {
                    SuperWebViewActivity.openUrlWithParams(getActivity(),"widget/html/u_trends.html",new HashMap<String,String>(){{put("userid", MainApp.getInstance().getUserid());}});
                });
            }
        };

        // The children of myDynamicLayout come from dynamicAdapter, so onAlbumLoaded has to call
        // notifyDatasetChanged after changing dynamicPictures.
        new VGUtil(myDynamicLayout, dynamicAdapter).bind();
    }

    private void initAuthList() {
        authPictures = new ArrayList<>();
        authAdapter = new SingleAdapter<String>(getActivity(), authPictures, R.layout.item_user_auth_layout) {
            @Override
            public void onBindViewHolder(ViewGroup parent, ViewHolder holder, String item, int position) {
                if(ActivityUtil.isActivityAlive(MainActivity.class)){
                    // Auth badges load their URLs unchanged, and only while MainActivity is alive.
                    Glide.with(UserFragment.this).load(item).apply(GlideConfiguration.defaultOptions()).into((ImageView) holder.getView(R.id.item_user_auth_image));
                }
            }
        };

        // authLayout is filled the same way from authPictures, and is rebuilt when
        // onUserInfoLoaded notifies authAdapter.
        new VGUtil(authLayout, authAdapter).bind();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    public UserPresenter newPresenter() {
        // Uses getActivity(), so this has to run while the fragment is attached. It stores the
        // presenter in the field that initData and the handlers use.
        presenter = new UserPresenter(getActivity());
        return presenter;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}

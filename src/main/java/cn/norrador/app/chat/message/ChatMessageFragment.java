/*
 * Hosts one chat session screen: it reads the peer account or team id, session type, anchor
 * message and customization from the arguments, builds a message list panel and an input panel
 * that share a Container pointing back at this fragment, and registers SDK observers for incoming
 * messages and read receipts. onCreateView must run before onActivityCreated calls initSession,
 * because the panels and every findViewById call use rootView. A header above the chat is bound
 * from a JSON parameter stored per user and account, and order and payment events arriving through
 * handleEvent update that header or open web pages. Outgoing messages all pass through
 * sendMessage, which adds @ push options, robot conversion, push content and the stored parameter
 * as remote extension before handing the message to the SDK and the list panel.
 */
package cn.norrador.app.chat.message;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.chat.module.input.InputPanel;
import cn.norrador.app.chat.module.input.action.FileAction;
import cn.norrador.app.chat.module.input.action.PhotoAction;
import cn.norrador.app.chat.module.input.action.VideoAction;
import cn.norrador.app.chat.presenter.ChatPresenter;
import cn.norrador.app.consultation.ConsultationActivity;
import cn.norrador.app.dao.ChatParamInfoDao;
import cn.norrador.app.dao.ChatParamInfoManager;
import cn.norrador.app.entity.ChatParamInfo;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.mvp.view.impl.base.BaseFragment;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.PrefsUtil;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.ait.AitManager;
import com.netease.nim.uikit.cache.RobotInfoCache;
import com.netease.nim.uikit.core.NimUIKitImpl;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.plugin.CustomPushContentProvider;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.extension.AutoReplyAttachment;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nim.uikit.session.module.ModuleProxy;
import com.netease.nim.uikit.session.module.list.MessageListPanelEx;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.robot.model.NimRobotInfo;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModuleProxy so the Container given to both panels can call back into sendMessage, the
 * input-panel expand and collapse hooks, long-click checks and robot footer clicks.
 */
public class ChatMessageFragment extends BaseFragment implements
        ModuleProxy {

    // context
    protected String account; // p2p对方Account或者群id
    /**
     * Read from the arguments in initSession; only Team sessions pass the account to AitManager as
     * a team id and get @-member push options attached to outgoing messages.
     */
    protected SessionTypeEnum sessionType;
    private View rootView;
    /**
     * The header views are looked up only in bindChatParam, so they stay null until a stored
     * parameter with a non-empty value has been bound.
     */
    private TextView paymentView;
    private TextView invitationView;
    /**
     * Set from the stored parameter JSON; a NEED_PAYMENT_SUCCESS event is acted on only when both
     * are non-empty and equal the event's ids.
     */
    private String skillId;
    private String needId;
    private TextView requirementView;
    private TextView descriptionView;
    /**
     * Compared with the current user id to decide the need side; while it is null, updatePayStatus
     * always takes the skill-side path.
     */
    private String needUserId;
    /**
     * Row found by current user id and account; it is reloaded after REQUEST_RECRIVE_INVITE saves
     * new JSON.
     */
    private ChatParamInfo chatParam;
    // 子模块：AitManager
    protected AitManager aitManager;
    // modules
    private SessionCustomization customization;
    protected InputPanel inputPanel;
    protected MessageListPanelEx messageListPanel;

    // 收消息
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        // Registered and removed through setMessageObservers; a null or empty batch returns early,
        // so no read receipt is sent for it.
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            messageListPanel.onIncomingMessage(messages);

            // 发送已读回执
            sendReadReceipt();
        }
    };

    /**
     * Each call builds a fresh ChatPresenter through createPresenter, which also replaces the
     * inherited presenter field.
     */
    @Override
    public BasePresenter getPresenter() {
        return createPresenter();
    }

    /**
     * initSession runs here because it needs getActivity(), the arguments and the rootView already
     * inflated in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSession();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Inflates the layout directly instead of going through getLayoutId, and keeps the root so
     * initSession, bindChatParam and updatePayStatus can find views on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_message, container, false);
        return rootView;
    }

    @Override
    protected boolean isPanelEnabled() {
        return true;
    }

    /**
     * Dispatches UI-kit events by name; the data type depends on the name, e.g. a String for
     * AUTO_REPLY and CHECK_NEED_PAYMENT_SUCCESS, a question list for AUTO_REPLY_WITH_WEBNAME and
     * an org.json object for NEED_PAYMENT_SUCCESS, ORDER_PAY_STATUS and REFUND_SPONSOR. Unknown
     * names are ignored.
     */
    @Override
    protected void handleEvent(Event event) {
        switch(event.getName()) {
            case "AUTO_REPLY":
                handleSendTextEvent(event);
                break;
            case "AUTO_REPLY_WITH_WEBNAME":
                openAutoReplyPage(event);
                break;
            case "PAYMENT_SPONSOR":
                // The order number carried by the event becomes the orderno parameter of the
                // pay-setting page.
                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_pay_set_pay.html", new HashMap<String, String>() { {
                    put("orderno", (String) event.getData());
                }});
                break;
            case "RECRIVE_INVITE":
                // The data is cast to a string map; String.valueOf turns a missing key into the
                // text "null" instead of passing a null id to the presenter.
                Map<String, String> invite = (Map<String,String>) event.getData();
                ((ChatPresenter) presenter).receiveInvite(String.valueOf(invite.get("needid")), String.valueOf(invite.get("skillid")));
                break;
            case "NEED_PAYMENT_SUCCESS_OBSERVANLE":
                SuperWebViewActivity.openUrlWithParams(getActivity(), "", (HashMap<String, String>) event.getData());
                break;
            case "REQUEST_RECRIVE_INVITE":
                // Only a HashMap payload is handled: it is serialised with org.json, saved under
                // the current user and this account, then read back and rebound so the header
                // shows the new need and skill.
                if (event.getData() instanceof HashMap<?, ?>) {
                    Map<String, Object> map = (Map<String, Object>) event.getData();
                    JSONObject paramJson = new JSONObject(map);
                    LogUtil.debug("REQUEST_RECRIVE_INVITE", paramJson.toString());
                    ChatParamInfoManager.getInstance().save(MainApp.getInstance().getUserid(), account, paramJson.toString());
                    chatParam = getChatParam();
                    bindChatParam(MainApp.getInstance().getUserid(), chatParam);
                }
                break;
            case "CHECK_NEED_PAYMENT_SUCCESS":
                if (event.getData() instanceof String) {
                    ((ChatPresenter) presenter).checkNeedPayment((String) event.getData());
                }
                break;
            case "NEED_PAYMENT_SUCCESS":
                try {
                    // A missing skillid or needid throws JSONException, which is logged; an event
                    // for another need or skill, or one that arrives before any parameter is
                    // bound, changes nothing.
                    JSONObject data = (JSONObject) event.getData();
                    String skillId = data.getString("skillid");
                    String needId = data.getString("needid");
                    if (!TextUtils.isEmpty(this.skillId)
                            && !TextUtils.isEmpty(this.needId)
                            && skillId.equals(this.skillId)
                            && needId.equals(this.needId)) {
                        ((ChatPresenter) presenter).loadOrderStatus(needId, skillId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ORDER_PAY_STATUS":
                try {
                    // Malformed status data is logged and leaves the header as it was.
                    updatePayStatus((JSONObject) event.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "SKILL_GATHERING_SUCCESS_OBSERVANLE":
                SuperWebViewActivity.openUrlWithParams(getActivity(), "", (HashMap<String, String>) event.getData());
                break;
            case "REFUND_SPONSOR":
                // Anonymous HashMap initialisers are used so the final refund object can be read
                // inside; if needid is present but skillid is missing, the page opens with needid
                // only.
                final JSONObject refund = (JSONObject) event.getData();
                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_pay_set_refund.html", new HashMap<String, String>() { {
                    try {
                        put("needid", refund.getString("needid"));
                        put("skillid", refund.getString("skillid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }});
                break;
            default:
                break;
        }
    }

    /**
     * On the need side, paytype 3 hides the whole need-side header; in every need-side case the
     * category title is shown, the description is cleared and the skill-side views are left alone.
     * On the skill side, paytype 0 and 4 hide only the payment button, 3 hides the layout that
     * contains it, and any other value shows that layout again. For example paytype 4 for a
     * skill-side user hides the button but still updates the invitation title.
     */
    private void updatePayStatus(JSONObject data) throws JSONException {
        int payType = data.getInt("paytype");
        String categoryTitle = data.getString("categorytitle");
        LogUtil.debug("MessageActivity", "onOrderPayStatus: " + data);
        // The need side is detected only when needUserId has been bound and equals the logged-in
        // user id.
        if (needUserId != null && needUserId.equals(MainApp.getInstance().getUserid())) {
            // 需求方
            if (payType == 3) {
                rootView.findViewById(R.id.message_param_layout).setVisibility(View.GONE);
            }
            requirementView.setText(categoryTitle + "");
            descriptionView.setText("");
            return;
        }
        if (payType == 0) {
            paymentView.setVisibility(View.GONE);
        } else if (payType == 3) {
            ((ViewGroup) paymentView.getParent()).setVisibility(View.GONE);
        } else if (payType == 4) {
            paymentView.setVisibility(View.GONE);
        } else if (paymentView != null) {
            ((ViewGroup) paymentView.getParent()).setVisibility(View.VISIBLE);
        }
        // invitationView is null until bindChatParam has run, so the title update is skipped then.
        if (invitationView == null) return;
        invitationView.setText(categoryTitle + "");
    }

    /**
     * The auto-reply text goes out as a normal text message and so gets the same send pipeline as
     * typed text.
     */
    private void handleSendTextEvent(Event<String> event) {
        sendTextMessage(event.getData());
    }

    /**
     * Builds the page path from the trimmed web name, so a web name of " faq " opens
     * widget/html/faq.html; nothing opens when the question carries no Param.
     */
    private void openAutoReplyPage(Event<AutoReplyAttachment.QuestionList> event) {
        AutoReplyAttachment.QuestionList webPage = event.getData();
        // 打开页面
        String webName = webPage.getWebname().trim();
        final AutoReplyAttachment.Param params = webPage.getParam();
        if (params != null) {
            SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/" + webName + ".html", new HashMap<String, String>() { {
                    put("pid", params.getPid());
                    put("", params.getTit());
                }});
        }
    }

    /**
     * Null or empty content is dropped; otherwise a text message to this session's account and
     * type is passed to sendMessage.
     */
    private void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        IMMessage textMessage = MessageBuilder.createTextMessage(
                account, // 聊天对象的ID，如果是单聊，为用户帐号，如果是群聊，为群组ID
                sessionType, // 聊天类型，单聊或群组
                content // 文本内容
        );
        sendMessage(textMessage);
    }

    @Override
    public void onPause() {
        // The chatting account is cleared here and set again in onResume, so the SDK sees this
        // session as current only while the fragment is resumed.
        super.onPause();

        // 清除当前聊天对象
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        // Volume keys control the voice-call stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 切换到听筒
    }

    @Override
    public void onDestroy() {
        // Both observers are removed with enable false so the SDK stops calling into this fragment
        // after it is destroyed; inputPanel and aitManager are null-checked before use.
        super.onDestroy();
        messageListPanel.onDestroy();
        setMessageObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }

        if (aitManager != null) {
            aitManager.reset();
        }
    }

    public ChatPresenter createPresenter() {
        // Later code casts the inherited presenter field to ChatPresenter, which holds because the
        // field is assigned only here.
        presenter = new ChatPresenter(getContext());
        return (ChatPresenter) presenter;
    }

    /**
     * ***************************************** 初始化 *****************************************
     */

    /**
     * 可以响应back事件的组件，可以在这个方法里处理
     *
     * @return 是否拦截了back事件，true:拦截，不再向上传递。false:不拦截，继续向上传递。
     */
    public boolean handleBackPressed() {
        // The input panel gets the first chance to consume back, then the message list; false lets
        // the host activity handle it.
        if (inputPanel.collapse(true)) {
            return true;
        }
        if (messageListPanel.onBackPressed()) {
            return true;
        }
        return false;
    }

    /**
     * Panels are created on the first call and reloaded with a new Container on later calls, while
     * the AitManager is rebuilt each time. Observers are registered after the panels exist because
     * the incoming-message observer calls messageListPanel.
     */
    private void initSession() {
        account = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        customization = (SessionCustomization) getArguments().getSerializable("customization");

        // container
        final Container container = new Container(getActivity(), account, sessionType, this);

        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        // The team id is passed only for Team sessions; P2P sessions pass null.
        aitManager = new AitManager(getContext(), sessionType == SessionTypeEnum.Team ? account : null, true);

        // 绑定AitManager和inputPanel
        inputPanel.setAitManager(aitManager);
        aitManager.setTextChangeListener(inputPanel);

        // Robot mode is on when the robot cache knows this account, the same test isRobotSession
        // uses.
        inputPanel.switchRobotMode(RobotInfoCache.getInstance().getRobotByAccount(account) != null);

        setMessageObservers(true);
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }

        // Binding the stored parameter also requests the order status when a parameter is found.
        loadChatParam();

        // An empty account takes the cache-refresh path: when the per-user timestamp is more than
        // a day old, e.g. stored 25 hours ago, the presenter refreshes; 23 hours ago it does not.
        // A missing key reads as 0, so the first run refreshes.
        if ("".equals(account)) {
            String userid = MainApp.getInstance().getUserid();
            long cacheDate = PrefsUtil.getLong(getContext(), userid + "cacheDate", 0L);
            if (System.currentTimeMillis() - cacheDate > DateUtils.DAY_IN_MILLIS) { // 缓存一天，过期重新获取
                ((ChatPresenter) presenter).refreshCachedData(userid);
            }
        } else {
            // For a real session the late-night tip is considered only when the last tip for this
            // account is more than 57600000 ms old; a missing timestamp reads as 0, so the first
            // open passes.
            long cacheDate = PrefsUtil.getLong(getContext(), account + "cacheTipDate", 0L);
            if (System.currentTimeMillis() - cacheDate > 57600000L) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // 深夜时段插入本地提示消息
                if ((hour == 22 && minute >= 30) || (hour >= 23) || (hour <= 5)) {
                    IMMessage tip = MessageBuilder.createTipMessage(account, sessionType);
                    tip.setContent("温馨提示：亲爱的需求者/技能者现已是深夜时间，您所联系的技能方/需求方或已休息，暂时未能快速回复您的咨询，您可以将您的信息留言，静心等待回复喔！");
                    // The tip is stored locally only, marked as sent successfully and excluded
                    // from the unread count, so it never goes to the server.
                    tip.setStatus(MsgStatusEnum.success);
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enableUnreadCount = false;
                    tip.setConfig(config);
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, true, System.currentTimeMillis());
                    // The timestamp is written only when a tip was inserted, so opening the
                    // session outside the window checks again next time.
                    PrefsUtil.putLong(getContext(), account + "cacheTipDate", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Any exception from the query or from binding, such as malformed JSON, is logged and stops
     * binding at the point it was thrown.
     */
    private void loadChatParam() {
        try {
            String userid = MainApp.getInstance().getUserid();
            chatParam = ChatParamInfoManager.getInstance().query(ChatParamInfoDao.Properties.UserId.eq(userid), ChatParamInfoDao.Properties.Account.eq(account));
            bindChatParam(userid, chatParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no row or its param is empty. Otherwise it reads category.title,
     * needuserid, needid and skillid, caches the header views in fields, requests the order
     * status, and then shows either the need-side header with call buttons or the skill-side
     * header with pay and detail actions.
     */
    private void bindChatParam(String userid, ChatParamInfo paramInfo) {
        if (paramInfo != null) {
            String param = paramInfo.getParam();
            if (!TextUtils.isEmpty(param)) {
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(param);
                String categoryStr = json.getString("category");
                // The category value is parsed a second time because its title sits one level
                // deeper.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(categoryStr);
                String categoryTitle = jsonObject.getString("title");
                needUserId = json.getString("needuserid");

                LinearLayout messageParamLayout = rootView.findViewById(R.id.message_param_layout);
                LinearLayout messageParamLayoutServicer = rootView.findViewById(R.id.ll_servicer_message_param_layout);
                needId = json.getString("needid");
                skillId = json.getString("skillid");

                ((ChatPresenter) presenter).loadOrderStatus(needId, skillId);

                requirementView = rootView.findViewById(R.id.requirement_invited);
                descriptionView = rootView.findViewById(R.id.requirement_description);

                paymentView = messageParamLayoutServicer.findViewById(R.id.tv_fragment_chat_message_payment);
                invitationView = messageParamLayoutServicer.findViewById(R.id.tv_fragment_chat_message_invitation);

                // The user is on the need side when needuserid equals the logged-in user id; both
                // layouts are toggled so only one is visible.
                if (needUserId.equals(userid)) {
                    // 需求方
                    messageParamLayout.setVisibility(View.VISIBLE);
                    messageParamLayoutServicer.setVisibility(View.GONE);

                    bindCallButtons(needUserId, userid, categoryTitle, json, param);

                } else {
                    // 技能方
                    messageParamLayout.setVisibility(View.GONE);
                    messageParamLayoutServicer.setVisibility(View.VISIBLE);
                    // A needuserid equal to "10000" hides the skill-side header as well.
                    if (needUserId.equals("10000")) {
                        messageParamLayoutServicer.setVisibility(View.GONE);
                    }
                    // The click reads the needId and skillId fields at click time, so a later
                    // rebind changes the ids sent to the pay page.
                    paymentView.setOnClickListener(view -> {
                        SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_pay_set.html", new HashMap<String, String>() { {
                            put("needid", String.valueOf(needId));
                            put("skillid", String.valueOf(skillId));
                        }});
                    });
                    messageParamLayoutServicer.findViewById(R.id.tv_fragment_chat_message_need_details)
                            .setOnClickListener(view -> {
                                final HashMap<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("needid", needId);
                                paramsMap.put("skillid", skillId);
                                // skilluserid comes from the JSON captured when this listener was
                                // bound, while needid and skillid come from the fields.
                                paramsMap.put("skilluserid", json.getString("skilluserid"));
                                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_skill_view.html", paramsMap);
                            });
                }
            }
        }
    }

    /**
     * Called only from the need-side branch; shows the category title, clears and shows the
     * description, and wires voice, video and description clicks. A call button is visible only
     * when its audioEnable or videoEnable flag equals "1".
     */
    private void bindCallButtons(String needUserId, String userid, String categoryTitle,
                                 com.alibaba.fastjson.JSONObject json, String param) {
        if (needUserId.equals(userid)) {
            requirementView.setText(categoryTitle + "");
        } else {
            requirementView.setText(categoryTitle + "");
        }
        descriptionView.setText("");
        descriptionView.setVisibility(View.VISIBLE);

        final String skillid = json.getString("skillid");
        final String audioEnable = json.getString("audioEnable");
        View voiceCallLayout = rootView.findViewById(R.id.photo_call_layout);

        // A separate parse of the raw param is made so that adding accid leaves json untouched for
        // the other click handlers.
        Map<String, Object> profileJson = com.alibaba.fastjson.JSONObject.parseObject(param);
        profileJson.put("accid", AccountUtil.getAccid());

        voiceCallLayout.setOnClickListener(view -> {
            // Both call buttons open ConsultationActivity with the same payload; "1" is passed for
            // the voice layout and "2" for the video layout.
            ConsultationActivity.start(getActivity(), skillid, account, sessionType, "1",
                    new com.alibaba.fastjson.JSONObject(profileJson).toString());
        });

        if (needUserId.equals(userid)) {
            if (audioEnable.equals("1")) {
                voiceCallLayout.setVisibility(View.VISIBLE);
            } else {
                voiceCallLayout.setVisibility(View.GONE);
            }
        } else {
            voiceCallLayout.setVisibility(View.GONE);
        }

        final String videoEnable = json.getString("videoEnable");
        View videoCallLayout = rootView.findViewById(R.id.video_call_layout);
        videoCallLayout.setOnClickListener(view -> {
            ConsultationActivity.start(getActivity(), skillid, account, sessionType, "2",
                    new com.alibaba.fastjson.JSONObject(profileJson).toString());
        });

        if (needUserId.equals(userid)) {
            if (videoEnable.equals("1")){
                videoCallLayout.setVisibility(View.VISIBLE);
            } else {
                videoCallLayout.setVisibility(View.GONE);
            }
        } else {
            videoCallLayout.setVisibility(View.GONE);
        }

        View descriptionLayout = rootView.findViewById(R.id.requirement_description_layout);
        // The need side opens the requirement detail page with needid and skilluserid; otherwise
        // the skill view page opens with needid and skillid.
        descriptionLayout.setOnClickListener(view -> {
            String needid = json.getString("needid");
            if (needUserId.equals(userid)) {
                String skilluserid = json.getString("skilluserid");
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("needid", needid ); //这个需求的 id
                paramsMap.put("skilluserid",skilluserid);
                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/requireDtl.html", paramsMap);
            } else {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("needid", needid);
                paramsMap.put("skillid", skillid);
                SuperWebViewActivity.openUrlWithParams(getActivity(), "widget/html/u_skill_view.html", paramsMap);
            }
        });
    }

    /**
     * 消息发送、接收观察者
     */
    private void setMessageObservers(boolean enable) {
        // One method both registers (true) and removes (false) the incoming-message and receipt
        // observers, keeping initSession and onDestroy symmetric.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, enable);
        service.observeMessageReceipt(receiptObserver, enable);
    }

    /**
     * ************************ 发送消息 **********************************
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        // Steps run in order: filter, attach @ push option, possibly replace with a robot message,
        // set push content, attach the stored parameter plus accid as remote extension, send, then
        // show it in the list. Because robot conversion can return a new message, every later step
        // acts on the replacement.
        if (!canSendMessage(message)) {
            return false;
        }

        // send message to server and save to db
        attachAitMembers(message);
        message = toRobotMessage(message);
        applyPushContent(message);
        try {
            // Any exception while reading or parsing the stored parameter is logged and the
            // message goes out without a remote extension.
            Map<String, Object> profileJson = JSON.parseObject(getChatParam().getParam());
            profileJson.put("accid", AccountUtil.getAccid());

            message.setRemoteExtension(profileJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second argument is false, so the SDK sends it as a new message rather than a resend.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);

        // Clears pending @ state so the next message starts without mentions.
        if (aitManager != null) {
            aitManager.reset();
        }

        return true;
    }

    /**
     * Queries the database on every call instead of returning the chatParam field, so sendMessage
     * sees a parameter saved after the header was bound.
     */
    private ChatParamInfo getChatParam() {
        String userid = MainApp.getInstance().getUserid();
        return ChatParamInfoManager.getInstance().query(ChatParamInfoDao.Properties.UserId.eq(userid), ChatParamInfoDao.Properties.Account.eq(account));
    }

    /**
     * 发送前通路检查,通过返回true，需要过滤的返回false
     */
    protected boolean canSendMessage(IMMessage message) {
        // Subclasses can override this to filter messages; here every message passes.
        return true;
    }

    /**
     * Only Team sessions with at least one @ member get a forced push, aimed at those members and
     * carrying the message text as push content.
     */
    private void attachAitMembers(IMMessage message) {
        if (aitManager == null) {
            return;
        }
        if (sessionType == SessionTypeEnum.Team) {
            List<String> aitTidSet = aitManager.getAitTeamMember();
            if (aitTidSet == null) {
                return;
            }
            if (aitTidSet.isEmpty()) {
                return;
            }
            MemberPushOption memberPushOption = new MemberPushOption();
            memberPushOption.setForcePush(true);
            memberPushOption.setForcePushContent(message.getContent());
            memberPushOption.setForcePushList(aitTidSet);
            message.setMemberPushOption(memberPushOption);
        }
    }

    /**
     * Returns the message unchanged when there is no AitManager or it is already a robot message.
     * In a robot session a text message with non-null content is rebuilt as a robot message to the
     * session account, with empty text sent as one space. Otherwise, when a robot was @-mentioned,
     * the message goes to that robot with the full content kept and the mention removed from the
     * text, an empty remainder again becoming a single space.
     */
    private IMMessage toRobotMessage(IMMessage message) {
        if (aitManager == null) {
            return message;
        }
        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }
        IMMessage robotMessage = message;
        if (isRobotSession()) {
            if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null) {
                String content = message.getContent().equals("") ? " " : message.getContent();
                robotMessage = MessageBuilder.createRobotMessage(message.getSessionId(), message
                        .getSessionType(), message.getSessionId(), content, "01", content, null, null);
            }
        } else {
            String ait = aitManager.getAitRobot();
            if (TextUtils.isEmpty(ait)) {
                return message;
            }
            String content = message.getContent();
            String text = aitManager.removeRobotAitString(content, ait);
            text = text.equals("") ? " " : text;
            robotMessage = MessageBuilder.createRobotMessage(message.getSessionId(), message.getSessionType(), ait,
                    content, "01", text, null, null);
        }
        return robotMessage;
    }

    private boolean isRobotSession() {
        return RobotInfoCache.getInstance().getRobotByAccount(account) != null;
    }

    private void applyPushContent(IMMessage msg) {
        // Only non-empty push content and a non-null payload from the provider overwrite the
        // message's push fields; with no provider set the message is unchanged.
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig != null) {
            String content = customConfig.getPushContent(msg);
            Map<String, Object> payload = customConfig.getPushPayload(msg);
            if (!TextUtils.isEmpty(content)) {
                msg.setPushContent(content);
            }
            if (payload != null) {
                msg.setPushPayload(payload);
            }
        }
    }

    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        // The receipt list itself is not read; the list panel refreshes its receipt state.
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            onReceipt();
        }
    };

    @Override
    public void onInputPanelExpand() {
        // Keeps the newest messages in view when the input panel opens.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press on messages is disabled while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        // Outside session mode the tap does nothing; in session mode the attachment is treated as
        // a robot reply and that robot's account and name are inserted as an @ at the cursor.
        if (!messageListPanel.isSessionMode()) {
            // 非会话模式下点击消息不插入@
            return;
        }
        RobotAttachment attachment = (RobotAttachment) message.getAttachment();
        RobotInfoCache robotInfoCache = RobotInfoCache.getInstance();
        NimRobotInfo robotInfo = robotInfoCache.getRobotByAccount(attachment.getFromRobotAccount());
        aitManager.insertAitRobot(robotInfo.getAccount(), robotInfo.getName(), inputPanel.getEditSelectionStart());
    }

    protected List<BaseAction> getActionList() {
        // The input panel's extra actions are photo, file and video, in that order; subclasses can
        // override the list.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new PhotoAction());
        actions.add(new FileAction());
        actions.add(new VideoAction());
        return actions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same result is forwarded to the @ manager, the input panel and the list panel in
        // turn; only the @ manager is null-checked.
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }

        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ************************* 消息收发  **********************************
     */

    // 发送已读回执
    private void sendReadReceipt() {
        // Called after each non-empty batch of incoming messages.
        messageListPanel.sendReceipt();
    }

    public void onReceipt() {
        // Called by the receipt observer for every receipt batch.
        messageListPanel.receiveReceipt();
    }
}

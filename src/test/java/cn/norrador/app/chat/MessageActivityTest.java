/*
 * Robolectric tests of the chat screen: each test opens chats through SessionHelper.startChat as
 * the app does, then drives them with clicks, bus events and messages pushed through an in-process
 * IM server. They check list rows, header bars, started web pages, stored chat params and the
 * backend calls logged by FakeApi. The FakeApi reply lambda reads checkReply and inviteReply at
 * request time, so reassigning them changes later replies. Every opened screen is tracked and torn
 * down before the next open and after each test, and the default time zone is shifted to fake the
 * local hour and restored afterwards.
 */
package cn.norrador.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrador.app.FakeApi;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.consultation.ConsultationActivity;
import cn.norrador.app.dao.ChatParamInfoDao;
import cn.norrador.app.dao.ChatParamInfoManager;
import cn.norrador.app.session.SessionHelper;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.AccountUtil;

import com.google.gson.Gson;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;
import com.netease.nim.uikit.session.extension.AutoReplyAttachment;
import com.netease.nimlib.sdk.msg.LocalImServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    // need user 20 asks skill user 30 (need 12, skill 34)
    private static final String PARAMS = "{\"needid\":\"12\",\"skillid\":\"34\",\"needuserid\":\"20\",\"skilluserid\":\"30\","
            + "\"category\":{\"title\":\"摄影\"},\"audioEnable\":\"1\",\"videoEnable\":\"0\"}";
    /**
     * Static and shared by all tests; each test uses its own account names so sessions do not mix.
     */
    private static final LocalImServer IM = LocalImServer.get();
    /**
     * Returned for every checkNeedPayment request; paystatus 1 is the unpaid case, tests switch it
     * to 2 for paid.
     */
    private String checkReply = "{\"ret\":\"000\",\"data\":{\"paystatus\":1,\"type\":2}}";
    /**
     * Returned for receiveInvite and any other unmatched path; set to null to get HTTP 500.
     */
    private String inviteReply = "{\"ret\":\"000\"}";
    /**
     * getOrderStatus always gets paytype 1 with the category title the header tests wait for; the
     * other two replies come from the mutable fields above.
     */
    @Rule
    public FakeApi api = new FakeApi(path -> path.contains("getOrderStatus")
            ? "{\"ret\":\"000\",\"data\":{\"paytype\":1,\"categorytitle\":\"摄影订单\"}}"
            : path.contains("checkNeedPayment") ? checkReply : inviteReply);
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Captured at construction, before login() shifts the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * User 20 is the need user in PARAMS, so tests start on the need side; "me" is the accid
     * expected in sent extensions and consultation text.
     */
    @Before
    public void login() {
        MainApp.getInstance().setUserid("20");
        AccountUtil.saveAccid("me");
        // Noon keeps the night-time tip out of tests that do not set the hour themselves.
        setHour(12);
    }

    @After
    public void close() {
        // Screens go first so nothing is still running when the zone is restored.
        closeScreens();
        TimeZone.setDefault(zone);
    }

    @Test
    public void startChatStoresParamsAndShowsStoredMessagesAndNightTipOnce() {
        // Delivered before the chat opens, so it must come from stored history and be row 0.
        IM.deliver(MessageBuilder.createTextMessage("a1", SessionTypeEnum.P2P, "你好"));
        // Hour 23 is in the night window the tip test needs.
        setHour(23);
        Activity chat = open("a1", PARAMS);
        assertEquals("小王", text(chat.findViewById(R.id.message_activity_title)));
        // Params are stored keyed by the current user id and the account.
        assertEquals(PARAMS, param("20", "a1"));
        assertTrue(text(row(chat, 0)).contains("你好"));
        assertTrue(text(row(chat, 1)).contains("深夜时间"));
        // A second open at night must not add another tip message to the history.
        open("a1", PARAMS);
        assertEquals(1, count("a1", MsgTypeEnum.tip));
        setHour(12);
        // A new session at noon gets no tip at all.
        open("a3", PARAMS);
        assertEquals(0, count("a3", MsgTypeEnum.tip));
    }

    @Test
    public void inputAndAutoReplySendWithParamsAndAutoReplyPageOpens() {
        Activity chat = open("b1", PARAMS);
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("在吗");
        // The sent message must carry the PARAMS fields plus accid in its remote extension and
        // clear the input.
        chat.findViewById(R.id.buttonSendMessage).performClick();
        IMMessage sent = last(IM.sent());
        assertEquals("在吗", sent.getContent());
        assertEquals("b1", sent.getSessionId());
        assertEquals("12", sent.getRemoteExtension().get("needid"));
        assertEquals("me", sent.getRemoteExtension().get("accid"));
        assertEquals("", text(chat.findViewById(R.id.editTextMessage)));
        assertTrue(text(row(chat, 0)).contains("在吗"));

        // An AUTO_REPLY event sends its string as a text message and appends it as the next row.
        EventBusUtil.sendEvent(new Event<>("AUTO_REPLY", "价格多少"));
        assertEquals("价格多少", last(IM.sent()).getContent());
        assertTrue(text(row(chat, 1)).contains("价格多少"));

        // The webname is padded with spaces; the page must still end in "/price.html", and each
        // param entry becomes a string extra (pid=7).
        EventBusUtil.sendEvent(new Event<>("AUTO_REPLY_WITH_WEBNAME", new Gson().fromJson(
                "{\"webname\":\" price \",\"param\":{\"pid\":\"7\"}}", AutoReplyAttachment.QuestionList.class)));
        Intent page = page(chat, "widget/html/price.html");
        assertEquals("7", page.getStringExtra("pid"));
    }

    @Test
    public void incomingMessagesShowAndAreReceiptedAndReceiptsMarkSentRead() {
        Activity chat = open("c1", PARAMS);
        // Our own message becomes row 0 so its read marker can be checked later.
        EventBusUtil.sendEvent(new Event<>("AUTO_REPLY", "hi"));
        IMMessage in = MessageBuilder.createTextMessage("c1", SessionTypeEnum.P2P, "收到");
        IM.deliver(in);
        // A message for another session must not add a row, so the count stays 2.
        IM.deliver(MessageBuilder.createTextMessage("other", SessionTypeEnum.P2P, "别的会话"));
        assertTrue(text(row(chat, 1)).contains("收到"));
        assertEquals(2, list(chat).getAdapter().getItemCount());
        // Receiving the c1 message must send a receipt for that exact message.
        assertEquals(in.getUuid(), IM.receiptSent("c1").getUuid());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.message_item_read).getVisibility());
        // A receipt for the session at the current time turns row 0's read marker visible.
        IM.deliverReceipt("c1", System.currentTimeMillis());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.message_item_read).getVisibility());
    }

    @Test
    public void needSideHeaderCallsDescriptionAndPayStatus() {
        Activity chat = open("d1", PARAMS);
        // The header text comes from the getOrderStatus reply, which lands on the main looper, so
        // it is polled.
        TestSupport.waitFor(() -> text(chat.findViewById(R.id.requirement_invited)).equals("摄影订单"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_param_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.ll_servicer_message_param_layout).getVisibility());
        // audioEnable "1" shows the voice call entry and videoEnable "0" hides the video one.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.photo_call_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.video_call_layout).getVisibility());
        chat.findViewById(R.id.photo_call_layout).performClick();
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConsultationActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1", call.getStringExtra("type"));
        // performClick still fires on a GONE view, so the video entry's type "2" can be checked.
        chat.findViewById(R.id.video_call_layout).performClick();
        assertEquals("2", shadowOf(chat).getNextStartedActivity().getStringExtra("type"));
        // The captured intent is replayed into a real ConsultationActivity, whose visible text
        // must include the session, skill id and accid JSON.
        Activity consultation = screen(Robolectric.buildActivity(ConsultationActivity.class, call));
        String shown = text(consultation.getWindow().getDecorView());
        assertTrue(shown.contains("语音咨询") && shown.contains("d1") && shown.contains("34") && shown.contains("\"accid\":\"me\""));

        chat.findViewById(R.id.requirement_description_layout).performClick();
        Intent detail = page(chat, "widget/html/requireDtl.html");
        assertEquals("30", detail.getStringExtra("skilluserid"));
        // paytype 3 hides the need-side bar.
        payStatus(3);
        assertEquals(View.GONE, chat.findViewById(R.id.message_param_layout).getVisibility());
    }

    @Test
    public void skillSideHeaderLinksAndPayStatus() {
        // User 30 is the skill user in PARAMS, so the skill-side bar is used.
        MainApp.getInstance().setUserid("30");
        Activity chat = open("e1", PARAMS);
        TestSupport.waitFor(() -> text(chat.findViewById(R.id.tv_fragment_chat_message_invitation)).equals("摄影订单"));
        View bar = chat.findViewById(R.id.ll_servicer_message_param_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.message_param_layout).getVisibility());
        chat.findViewById(R.id.tv_fragment_chat_message_payment).performClick();
        assertEquals("34", page(chat, "widget/html/u_pay_set.html").getStringExtra("skillid"));
        chat.findViewById(R.id.tv_fragment_chat_message_need_details).performClick();
        assertEquals("30", page(chat, "widget/html/u_skill_view.html").getStringExtra("skilluserid"));
        // paytype 0 hides only the payment link; 3 hides the whole bar and 1 shows it again.
        payStatus(0);
        assertEquals(View.GONE, chat.findViewById(R.id.tv_fragment_chat_message_payment).getVisibility());
        payStatus(3);
        assertEquals(View.GONE, bar.getVisibility());
        payStatus(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void cardEventsOpenPagesCallBackendAndUpdateParams() throws Exception {
        Activity chat = open("f1", PARAMS);
        EventBusUtil.sendEvent(new Event<>("PAYMENT_SPONSOR", "NO1"));
        assertEquals("NO1", page(chat, "widget/html/u_pay_set_pay.html").getStringExtra("orderno"));
        EventBusUtil.sendEvent(new Event<>("REFUND_SPONSOR", new JSONObject("{\"needid\":\"12\",\"skillid\":\"34\"}")));
        assertEquals("12", page(chat, "widget/html/u_pay_set_refund.html").getStringExtra("needid"));
        HashMap<String, String> order = new HashMap<>();
        order.put("orderno", "NO1");
        EventBusUtil.sendEvent(new Event<>("NEED_PAYMENT_SUCCESS_OBSERVANLE", order));
        // An empty page only asks that the start URL end with "/".
        assertEquals("NO1", page(chat, "").getStringExtra("orderno"));
        EventBusUtil.sendEvent(new Event<>("SKILL_GATHERING_SUCCESS_OBSERVANLE", order));
        assertEquals("NO1", page(chat, "").getStringExtra("orderno"));

        // Waits for the request made on open, so the later count of 2 means exactly one more.
        TestSupport.waitFor(() -> api.count("getOrderStatus") == 1);
        // skillid 99 does not match this chat's 34 and must be ignored; only the matching event
        // asks for order status again.
        EventBusUtil.sendEvent(new Event<>("NEED_PAYMENT_SUCCESS", new JSONObject("{\"needid\":\"12\",\"skillid\":\"99\"}")));
        EventBusUtil.sendEvent(new Event<>("NEED_PAYMENT_SUCCESS", new JSONObject("{\"needid\":\"12\",\"skillid\":\"34\"}")));
        EventBusUtil.sendEvent(new Event<>("CHECK_NEED_PAYMENT_SUCCESS", "NO1"));
        HashMap<String, String> invite = new HashMap<>();
        invite.put("needid", "12");
        invite.put("skillid", "34");
        // The backend call is logged as "path body", so called() can match the needid and skillid
        // whether they travel in the query or the body.
        EventBusUtil.sendEvent(new Event<>("RECRIVE_INVITE", invite));
        TestSupport.waitFor(() -> called("checkNeedPayment", "orderNo=NO1") && called("receiveInvite", "needid=12&skillid=34")
                && api.count("getOrderStatus") > 1);
        assertEquals(2, api.count("getOrderStatus"));

        // The category is replaced by a JSON string; the header and the stored params must both
        // pick up the new title.
        HashMap<String, Object> params = new HashMap<>(new Gson().fromJson(PARAMS, HashMap.class));
        params.put("category", "{\"title\":\"新类目\"}");
        EventBusUtil.sendEvent(new Event<>("REQUEST_RECRIVE_INVITE", params));
        assertEquals("新类目", text(chat.findViewById(R.id.requirement_invited)));
        assertTrue(param("20", "f1").contains("新类目"));
    }

    @Test
    public void paymentCardForPayerAndSkillUser() throws Exception {
        Activity chat = open("g1", PARAMS);
        // Cards for NO1 and NO2 become rows 0 and 1.
        payment("g1", "NO1");
        payment("g1", "NO2");
        String shown = text(row(chat, 0));
        // User 20 is not the card's skilluserid 30, so the payer view is expected: amount 12.5
        // shown as 12.50 with the need-side tag and title.
        assertTrue(shown, shown.contains("￥12.50|定金") && shown.contains("请付款") && shown.contains("待付款"));
        TextView button = row(chat, 0).findViewById(R.id.tv_card_payment_button);
        assertEquals("付款", text(button));
        // The tap first asks checkNeedPayment; only the unpaid reply (paystatus 1) opens the pay
        // page, so the test waits for it.
        button.performClick();
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("NO1", page(chat, "widget/html/u_pay_set_pay.html").getStringExtra("orderno"));
        row(chat, 1).findViewById(R.id.tv_card_payment_button).performClick();
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("NO2", page(chat, "widget/html/u_pay_set_pay.html").getStringExtra("orderno"));
        // Each tap must start exactly one page.
        assertNull(shadowOf(chat).getNextStartedActivity());

        // paystatus 2 turns the card into the refund-appeal state and is stored on the card's
        // message.
        checkReply = "{\"ret\":\"000\",\"data\":{\"paystatus\":2,\"type\":2}}";
        button.performClick();
        TestSupport.waitFor(() -> text(row(chat, 0).findViewById(R.id.tv_card_payment_button)).equals("退款申诉"));
        assertEquals(2, history("g1").get(0).getLocalExtension().get("paystatus"));
        row(chat, 0).findViewById(R.id.tv_card_payment_button).performClick();
        assertEquals("34", page(chat, "widget/html/u_pay_set_refund.html").getStringExtra("skillid"));
        // Tapping the card body opens a page with the order number whatever the pay state.
        row(chat, 0).findViewById(R.id.message_item_content).performClick();
        assertEquals("NO1", page(chat, "").getStringExtra("orderno"));

        // replies queued: NO3 paid, then NO2 unpaid twice; only NO2's first opens its page
        payment("g1", "NO3");
        // Row 1 is NO2 and row 2 is NO3; views are taken now, before any reply rebinds them.
        View no2 = row(chat, 1).findViewById(R.id.tv_card_payment_button);
        View no3 = row(chat, 2).findViewById(R.id.tv_card_payment_button);
        // Baseline, since earlier taps already made checkNeedPayment requests.
        long n = api.count("checkNeedPayment");
        no3.performClick();
        // sent() does not run the main looper, so this paid reply stays queued until the next
        // wait.
        sent("checkNeedPayment", n + 1);
        // The reply is switched before NO2 is tapped, so both NO2 requests get the unpaid reply.
        checkReply = "{\"ret\":\"000\",\"data\":{\"paystatus\":1,\"type\":2}}";
        no2.performClick();
        no2.performClick();
        // All three requests are out before any callback runs; their replies then arrive in order.
        sent("checkNeedPayment", n + 3);
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("NO2", page(chat, "widget/html/u_pay_set_pay.html").getStringExtra("orderno"));
        // Gives any late reply time to arrive before checking that NO2 still shows the pay button
        // and no second page started.
        Thread.sleep(300);
        assertEquals("付款", text(row(chat, 1).findViewById(R.id.tv_card_payment_button)));
        assertNull(shadowOf(chat).getNextStartedActivity());

        MainApp.getInstance().setUserid("30");
        Activity skill = open("g2", PARAMS);
        payment("g2", "NO1");
        View skillCard = row(skill, 0);
        // On the skill side the card has no button and shows the skill-side title.
        assertEquals(View.GONE, skillCard.findViewById(R.id.tv_card_payment_button).getVisibility());
        assertTrue(text(skillCard).contains("待收款"));
        skillCard.findViewById(R.id.message_item_content).performClick();
        assertEquals("12", page(skill, "").getStringExtra("needid"));
    }

    @Test
    public void inviteCardAcceptOnlyTheClickedCardRefusalAndNeedSideLabels() {
        // User 30 is the invitee side for these cards.
        MainApp.getInstance().setUserid("30");
        Activity chat = open("h1", PARAMS);
        // Three identical cards, rows 0 to 2, so acceptance must stick to the clicked one only.
        for (int i = 0; i < 3; i++) {
            invite("h1", 101);
        }
        String shown = text(row(chat, 0));
        // text() joins title, info items and button with "|".
        assertTrue(shown, shown.contains("邀请你|项目|时间|单价|定金|接受邀请"));
        inviteReply = null; // HTTP 500
        // This request fails with HTTP 500; the wait only checks it was sent.
        row(chat, 0).findViewById(R.id.tv_receive_invite_button).performClick();
        TestSupport.waitFor(() -> api.count("receiveInvite") == 1);

        inviteReply = "{\"ret\":\"000\"}";
        row(chat, 1).findViewById(R.id.tv_receive_invite_button).performClick();
        TestSupport.waitFor(() -> text(row(chat, 1)).contains("已接受邀请"));
        // Only the accepted card's message gets receiveStatus 0; card 0 keeps no local extension.
        assertEquals(0, history("h1").get(1).getLocalExtension().get("receiveStatus"));
        assertEquals("接受邀请", text(row(chat, 0).findViewById(R.id.tv_receive_invite_button)));
        assertNull(history("h1").get(0).getLocalExtension());

        // ret 103 on card 2 must store the card's extension params, whose category title differs
        // from PARAMS.
        inviteReply = "{\"ret\":\"103\"}";
        row(chat, 2).findViewById(R.id.tv_receive_invite_button).performClick();
        TestSupport.waitFor(() -> param("30", "h1").contains("邀请的需求"));
        // a tap on the accepted card sends nothing and leaves the pending reply to card 0
        inviteReply = "{\"ret\":\"000\"}";
        View first = row(chat, 0).findViewById(R.id.tv_receive_invite_button);
        View accepted = row(chat, 1).findViewById(R.id.tv_receive_invite_button);
        // Card 0's request gets the only pending reply, because the tap on the accepted card sends
        // nothing.
        first.performClick();
        accepted.performClick();
        TestSupport.waitFor(() -> text(row(chat, 0)).contains("已接受邀请"));

        // no stored params: the refused card's params are stored and shown
        Activity bare = open("h3", "");
        invite("h3", 101);
        inviteReply = "{\"ret\":\"103\"}";
        row(bare, 0).findViewById(R.id.tv_receive_invite_button).performClick();
        // Once the refused card's params are stored, the skill-side header loads and shows the
        // order title.
        TestSupport.waitFor(() -> text(bare.findViewById(R.id.tv_fragment_chat_message_invitation)).equals("摄影订单"));
        assertTrue(param("30", "h3").contains("邀请的需求"));

        // On the need side, type 101 and 102 cards show different status labels.
        MainApp.getInstance().setUserid("20");
        Activity need = open("h2", PARAMS);
        invite("h2", 101);
        invite("h2", 102);
        assertTrue(text(row(need, 0)).contains("等待对方接受邀请"));
        assertTrue(text(row(need, 1)).contains("对方已接受邀请"));
    }

    /** Waits until path has had n requests, without running the main looper (replies stay queued). */
    private void sent(String path, long n) throws InterruptedException {
        // Polls up to 2000 times 5 ms, about 10 s, and returns either way; it never idles the main
        // looper, so reply callbacks stay queued.
        for (int i = 0; i < 2000 && api.count(path) < n; i++) {
            Thread.sleep(5);
        }
    }

    /**
     * Reads the stored params row for this user id and account.
     */
    private static String param(String userId, String account) {
        return ChatParamInfoManager.getInstance().query(ChatParamInfoDao.Properties.UserId.eq(userId),
                ChatParamInfoDao.Properties.Account.eq(account)).getParam();
    }

    /** A payment card arrives from the IM server as text: content and attach are the card's JSON. */
    private static void payment(String account, String orderNo) {
        // Content and attach are the same JSON; amount 12.5 is what the card shows as 12.50.
        String card = "{\"messageType\":\"payment\",\"wantorderno\":\"" + orderNo + "\",\"amount\":12.5,"
                + "\"needid\":12,\"skillid\":34,\"skilluserid\":30,\"paytag\":\"定金\",\"needtitle\":\"待付款\","
                + "\"needpaytag\":\"请付款\",\"skilltitle\":\"待收款\",\"skillpaytag\":\"等待付款\",\"paystatus\":1}";
        // No remote extension for payment cards.
        IM.deliverCustom(account, card, card, null);
    }

    private static void invite(String account, int msgtype) {
        String card = "{\"title\":\"邀请你\",\"info\":[\"项目\",\"时间\",\"单价\",\"定金\"],\"needuserid\":20,\"msgtype\":"
                + msgtype + "}";
        // PARAMS with a different category title, so tests can tell when a card's params were
        // stored.
        HashMap<String, Object> ext = new HashMap<>(new Gson().fromJson(PARAMS, HashMap.class));
        ext.put("category", "{\"title\":\"邀请的需求\"}");
        IM.deliverCustom(account, card, card, ext);
    }

    /** Opens the chat as the app does, finishing the open chat first. */
    private Activity open(String account, String params) {
        // Only one chat is live at a time, so events and deliveries reach only the one just
        // opened.
        closeScreens();
        // startChat starts the activity from the app context; its intent is taken from the
        // application's shadow and replayed.
        SessionHelper.startChat(MainApp.getInstance(), account, params, "小王");
        return screen(Robolectric.buildActivity(MessageActivity.class,
                shadowOf(MainApp.getInstance()).getNextStartedActivity()));
    }

    private void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    private Activity screen(ActivityController<? extends Activity> controller) {
        // setup() drives create, start and resume; the controller is kept so closeScreens can tear
        // it down.
        screens.add(controller.setup());
        return controller.get();
    }

    private static android.support.v7.widget.RecyclerView list(Activity chat) {
        // Runs pending posts first so new messages and replies are in the adapter.
        ShadowLooper.idleMainLooper();
        View root = chat.getWindow().getDecorView();
        // A fixed 1080 by 4000 layout makes the RecyclerView bind its rows; a position not laid
        // out has no holder and row() throws.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return chat.findViewById(R.id.messageListView);
    }

    private static View row(Activity chat, int position) {
        return list(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The started SuperWebViewActivity for page (relative to the H5 root). */
    private static Intent page(Activity from, String page) {
        // Consumes the next started intent, so each call checks a new page.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SuperWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("startUrl"), intent.getStringExtra("startUrl").endsWith("/" + page));
        return intent;
    }

    /**
     * Both strings must appear in the same logged "path body" entry.
     */
    private boolean called(String path, String params) {
        return api.requests.stream().anyMatch(r -> r.contains(path) && r.contains(params));
    }

    /**
     * Same shape as the getOrderStatus data, with paytype varied.
     */
    private static void payStatus(int payType) {
        try {
            EventBusUtil.sendEvent(new Event<>("ORDER_PAY_STATUS",
                    new JSONObject().put("paytype", payType).put("categorytitle", "摄影订单")));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static List<IMMessage> history(String account) {
        // Newest-first query from an empty anchor at time 0, up to 100 messages.
        return IM.queryMessageListExBlock(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 100, true);
    }

    private static long count(String account, MsgTypeEnum type) {
        return history(account).stream().filter(m -> m.getMsgType() == type).count();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Texts of the visible TextViews under view, joined by "|". */
    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = text(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !part.isEmpty() ? "|" : "").append(part);
        }
        return all.toString();
    }

    private static void setHour(int hour) {
        // Offset needed for the given local hour, folded into -11..12: UTC hour 3 and hour 23 give
        // (20+24)%24=20, which becomes -4, so UTC-4 shows 23.
        int offset = (hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }
}

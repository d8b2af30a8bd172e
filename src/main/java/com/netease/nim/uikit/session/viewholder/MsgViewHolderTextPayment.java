/*
 * Shows a payment card chat message and runs its pay and refund flow through bus events.
 * bindContentView parses the message content into a PaymentCardBean and picks one of two layouts:
 * one for the skill user (the payee), one for the other side (the payer). Clicks post an event,
 * either to open a paid order, to ask for a refund, or to start a payment check in onPayment.
 * onPayment saves the item key in the static mClickItemKey, and receiveEvent uses it to claim the
 * CHECK_NEED_PAYMENT_SUCCESS_RESULT reply. A paid reply is stored as paystatus and type in the
 * message's local extension and persisted, and later binds and clicks read it back.
 */
package com.netease.nim.uikit.session.viewholder;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.netease.nim.uikit.CacheUtil;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;
import com.netease.nim.uikit.session.extension.PaymentAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款卡片消息的ViewHolder
 * <p/>
 */
public class MsgViewHolderTextPayment extends MsgViewHolderBase {
    private static final String TAG = "MsgViewHolderTextPayment";

    private TextView mTvEarnestPrice, mTvEarnestTitle, mTvPaymentLaunch, mTvWaitPay, mTvEarnestPayment;
    private View mTvDividerLine;
    private ImageView mIvSkillImg;
    private int mPosition;
    // Static: with a key per holder, every card clicked before also took the next reply
    // (its payment page opened, or it was marked paid).
    private static String mClickItemKey;
    /**
     * Parsed again from the message content on every bind, because the holder is reused for other
     * messages.
     */
    private PaymentAttachment.PaymentCardBean mPaymentCardBean;

    public MsgViewHolderTextPayment(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.layout_card_payment_wait;
    }

    @Override
    protected void inflateContentView() {
        mTvEarnestPrice = (TextView) findViewById(R.id.tv_card_payment_earnest_price);
        mTvEarnestTitle = (TextView) findViewById(R.id.tv_card_payment_earnest_name);
        mTvPaymentLaunch = (TextView) findViewById(R.id.tv_card_payment_launch);
        mTvWaitPay = (TextView) findViewById(R.id.tv_card_payment_wait_pay);
        mTvEarnestPayment = (TextView) findViewById(R.id.tv_card_payment_button);
        mTvDividerLine = findViewById(R.id.tv_card_payment_divider_line);
        mIvSkillImg = (ImageView) findViewById(R.id.iv_card_payment_skill_img);
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    public void receiveEvent(Event event) {
        // Every bound holder receives this event, so only the card whose payment check was started
        // last (key saved in onPayment, shared by the holders) handles the result of its order,
        // once.
        if (mClickItemKey == null) return;
        // The holder is recycled, so the key is taken from the message bound now, not from the one
        // that was clicked.
        if (!mClickItemKey.equals(adapter.getItemKey(message))) return;
        String name = event.getName();
        switch (name) {
            case "CHECK_NEED_PAYMENT_SUCCESS_RESULT":
                JSONObject resultJson = (JSONObject) event.getData();
                // A reply for another order number returns without clearing the key, so this card
                // still waits for its own reply.
                if (!String.valueOf(mPaymentCardBean.getWantorderno())
                        .equals(resultJson.optString("orderno"))) return;
                // Cleared before the reply is handled, so a second copy of the same reply is
                // ignored.
                mClickItemKey = null;
                // Only the payer side acts on the reply. For the payee the key is cleared and
                // nothing else happens.
                if (mPaymentCardBean.getSkilluserid() != Integer.valueOf(CacheUtil.getUserid())) {
                    try {
                        // A reply without paystatus (or, when paid, without type) throws here and
                        // is only logged, so no state changes.
                        int paystatus = resultJson.getInt("paystatus");
                        if (paystatus == 2) {
                            // 订单已支付
                            if (message.getLocalExtension() == null) {
                                Map<String, Object> localExt = new HashMap<>();
                                localExt.put("paystatus", paystatus);
                                localExt.put("type", resultJson.getInt("type"));
                                message.setLocalExtension(localExt);
                                NIMClient.getService(MsgService.class).updateIMMessage(message);
                            }
                            // The row this holder shows now (positions may have moved since).
                            adapter.notifyItemChanged(mLayoutPosition);
                        } else {
                            // Not paid: PAYMENT_SPONSOR is posted with the order number when no
                            // state is stored or the stored paystatus is 1. A stored paystatus of
                            // 2 posts nothing.
                            Map<String, Object> localExtension = message.getLocalExtension();
                            if (localExtension == null || (int) localExtension.get("paystatus") == 1) {
                                EventBusUtil.sendEvent(new Event<>("PAYMENT_SPONSOR", String.valueOf
                                        (mPaymentCardBean.getWantorderno())));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindContentView() {
        mPaymentCardBean = new Gson().fromJson(message.getContent(), PaymentAttachment.PaymentCardBean.class);
        setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, contentContainer);
        setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, llItemBody);
        // Read receipts are hidden for payment cards.
        readReceiptTextView.setVisibility(View.GONE);

        // A new listener is set on every bind. It branches on the tag that showRefund set from the
        // payer's button state, because the button is hidden for the payee.
        mTvEarnestPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds a drawable id. The green background means "pay", and any other
                // value means a refund appeal for this need and skill.
                if ((int) mTvEarnestPayment.getTag() == R.drawable.shape_circle_bead__solid_green) {
                    // 付款
                    onPayment(mPaymentCardBean);
                } else {
                    // 退款申诉
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("needid", String.valueOf(mPaymentCardBean.getNeedid()));
                        jsonObject.put("skillid", String.valueOf(mPaymentCardBean.getSkillid()));
                        EventBusUtil.sendEvent(new Event<>("REFUND_SPONSOR", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        RequestOptions options = new RequestOptions();
        options.centerCrop().circleCrop().placeholder(R.drawable.prod_circle_bg).error(R.drawable.prod_circle_bg);
        // The avatar URL gets an image-resize query that asks for a 140×140 image padded on white.
        // Glide crops it to a circle and shows prod_circle_bg while it loads or if it fails.
        Glide.with(context)
                .load(mPaymentCardBean.getSkilluseravatar() + "?x-oss-process=image/resize,m_pad,h_140,w_140,color_FFFFFF")
                .apply(options).into(mIvSkillImg);

        // Two decimals, for example an amount of 12.5 shows as ￥12.50.
        String money = String.format("￥%.2f", mPaymentCardBean.getAmount());
        mTvEarnestPrice.setText(money);
        mTvEarnestTitle.setText(mPaymentCardBean.getPaytag());


        // Payee branch: the Integer from the parsed user id is unboxed and compared with the
        // bean's skilluserid. When paystatus is 2, NEED_PAYMENT_SUCCESS is posted on every bind,
        // including each time the card scrolls back into view.
        if (mPaymentCardBean.getSkilluserid() == Integer.valueOf(CacheUtil.getUserid())) {
            mTvWaitPay.setText(mPaymentCardBean.getSkillpaytag());
            mTvPaymentLaunch.setText(mPaymentCardBean.getSkilltitle());
            mTvEarnestPayment.setVisibility(View.GONE);
            mTvDividerLine.setVisibility(View.GONE);
            if (mPaymentCardBean.getPaystatus() == 2) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("needid", String.valueOf(mPaymentCardBean.getNeedid()));
                    jsonObject.put("skillid", String.valueOf(mPaymentCardBean.getSkillid()));
                    EventBusUtil.sendEvent(new Event<>("NEED_PAYMENT_SUCCESS", jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Payer branch: the button and divider are shown, then showPaymentStatus picks the
            // button's look and click action.
            mTvWaitPay.setText(mPaymentCardBean.getNeedpaytag());
            mTvPaymentLaunch.setText(mPaymentCardBean.getNeedtitle());
            mTvEarnestPayment.setVisibility(View.VISIBLE);
            mTvDividerLine.setVisibility(View.VISIBLE);
            showPaymentStatus(mPaymentCardBean);
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        // The same need, skill and order numbers are sent with both the payee event and the
        // payer's paid event.
        HashMap<String, String> params = new HashMap<>();
        params.put("needid", String.valueOf(mPaymentCardBean.getNeedid()));
        params.put("skillid", String.valueOf(mPaymentCardBean.getSkillid()));
        params.put("orderno", String.valueOf(mPaymentCardBean.getWantorderno()));
        Event<HashMap<String, String>> event;
        if (mPaymentCardBean.getSkilluserid() == Integer.valueOf(CacheUtil.getUserid())) {
            event = new Event<>("SKILL_GATHERING_SUCCESS_OBSERVANLE", params);
            EventBusUtil.sendEvent(event);
        } else {
            // The bean's paystatus comes from the message content. When it is not 2, onPayment
            // still checks the locally stored state before starting a server check.
            if (mPaymentCardBean.getPaystatus() != 2) {
                onPayment(mPaymentCardBean);
            } else {
                event = new Event<>("NEED_PAYMENT_SUCCESS_OBSERVANLE", params);
                EventBusUtil.sendEvent(event);
            }
        }
    }

    /**
     * When the order is already recorded as paid locally, this posts the paid-order event and
     * refreshes the row. Otherwise it saves the key and posts CHECK_NEED_PAYMENT_SUCCESS with the
     * order number, and receiveEvent finishes the flow.
     */
    private void onPayment(PaymentAttachment.PaymentCardBean paymentCardBean) {
        // The position is saved for the refresh below; the item key, when the check is sent, so
        // receiveEvent can match the server reply to this card.
        mPosition = mLayoutPosition;
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt != null && (int) localExt.get("paystatus") == 2) {
            // 已付款
            HashMap<String, String> map = new HashMap<>();
            map.put("needid", String.valueOf(mPaymentCardBean.getNeedid()));
            map.put("skillid", String.valueOf(mPaymentCardBean.getSkillid()));
            map.put("orderno", String.valueOf(mPaymentCardBean.getWantorderno()));
            Event<HashMap<String, String>> event = new Event<>("NEED_PAYMENT_SUCCESS_OBSERVANLE", map);
            EventBusUtil.sendEvent(event);
            // Redrawing makes showPaymentStatus read the stored paystatus 2 and switch the button
            // to the refund appeal.
            adapter.notifyItemChanged(mPosition);
        } else {
            // 未付款
            mClickItemKey = adapter.getItemKey(message);
            Log.i(TAG, "onItemClick: " + mClickItemKey);
            Event<String> event = new Event<>("CHECK_NEED_PAYMENT_SUCCESS", String
                    .valueOf(paymentCardBean
                            .getWantorderno()));
            EventBusUtil.sendEvent(event);
        }
    }

    /**
     * Example: content paystatus 1 with stored paystatus 2 shows the gray refund appeal; content 1
     * with no stored state shows the green pay button; content 2 shows the refund appeal; any
     * other value hides the button.
     */
    private void showPaymentStatus(PaymentAttachment.PaymentCardBean paymentCardBean) {
        if (paymentCardBean.getPaystatus() == 1) {
            // 支付
            Map<String, Object> localExt = message.getLocalExtension();
            if (localExt != null && localExt.size() > 0 && (int) localExt.get("paystatus") == 2) {
                // 退款状态
                showRefund(ContextCompat.getColor(context, R.color.text_gray),
                        R.drawable.shape_circle_bead_solid_while, "退款申诉");
            } else {
                showRefund(ContextCompat.getColor(context, R.color.white),
                        R.drawable.shape_circle_bead__solid_green, "付款");
            }
        } else if (paymentCardBean.getPaystatus() == 2) {
            // 已付款
            showRefund(ContextCompat.getColor(context, R.color.text_gray),
                    R.drawable.shape_circle_bead_solid_while, "退款申诉");
        } else {
            // 其他状态
            mTvEarnestPayment.setVisibility(View.GONE);
        }
    }

    /**
     * The background resource id is also stored as the tag, and the click listener compares
     * against that tag.
     */
    private void showRefund(int textColor, int resBg, String text) {
        mTvEarnestPayment.setTextColor(textColor);
        mTvEarnestPayment.setBackgroundResource(resBg);
        mTvEarnestPayment.setTag(resBg);
        mTvEarnestPayment.setText(text);
    }
}

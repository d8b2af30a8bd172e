/*
 * Shows an invite card chat message and lets the invited user accept it through bus events.
 * bindContentView places the card and avatars, parses the content into a ReceiveInviteBean and
 * picks the button state. That state depends on msgtype, on the receiveStatus stored in the local
 * extension, and on whether the current user is the need user. The button's tag holds a color int,
 * and a white tag is the only one that lets a click start an accept. Accepting saves the item key
 * in the static mClickItemKey and posts RECRIVE_INVITE. receiveEvent matches the
 * REQUEST_RECRIVE_INVITE reply by that key, and receiveInvite persists receiveStatus 0 so that
 * later binds show the invite as accepted.
 */
package com.netease.nim.uikit.session.viewholder;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nim.uikit.CacheUtil;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;
import com.netease.nim.uikit.session.extension.ReceiveInviteAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请卡片消息的ViewHolder
 */
public class MsgViewHolderTextReceiveInvite extends MsgViewHolderBase {
    private static final String TAG = "MsgViewHolderTextReceiveInvite";

    private TextView mTvDescribed, mTvProject, mTvServiceTime, mTvSinglePrice, mTvEarnestMoney, mTvInviteButton;
    private View mViewLine;
    // Static: with a key per holder, every card clicked before also took the next reply
    // (and was marked accepted).
    private static String mClickItemKey;

    public MsgViewHolderTextReceiveInvite(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.layout_receive_invite;
    }

    @Override
    protected void inflateContentView() {
        mTvDescribed = (TextView) findViewById(R.id.tv_receive_invite_described);
        mTvProject = (TextView) findViewById(R.id.tv_receive_invite_service_project);
        mTvServiceTime = (TextView) findViewById(R.id.tv_receive_invite_service_time);
        mTvSinglePrice = (TextView) findViewById(R.id.tv_receive_invite_single_price);
        mTvEarnestMoney = (TextView) findViewById(R.id.tv_receive_invite_earnest_money);
        mTvInviteButton = (TextView) findViewById(R.id.tv_receive_invite_button);

        mViewLine = findViewById(R.id.view_receive_invite_line);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        String json = message.getContent();
        Log.i(TAG, "bindContentView: " + json);
        ReceiveInviteAttachment.ReceiveInviteBean receiveInviteBean = new Gson().fromJson
                (json, ReceiveInviteAttachment.ReceiveInviteBean.class);
        // The message content itself marks the invite as accepted. The gray tag means clicks on
        // the button do nothing.
        if (receiveInviteBean.getMsgtype() == 102) {
            // 已接受
            mTvInviteButton.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            if (mTvInviteButton != null) {
                mTvInviteButton.setBackground(null);
                mTvInviteButton.setTag(ContextCompat.getColor(context, R.color.text_gray));
                mTvInviteButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                mTvInviteButton.setText("已接受邀请");
            }

            // The need user sees "对方已接受邀请" in gray instead of the white accepted text.
            if (CacheUtil.getUserid().equals("" + receiveInviteBean.getNeeduserid())) {
                mTvInviteButton.setText("对方已接受邀请");
                mTvInviteButton.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            }
        } else {
            if (mTvInviteButton != null) {
                Map<String, Object> map = message.getLocalExtension();
                // With stored state, only receiveStatus 0 sets the accepted look. Other values set
                // nothing, so the button keeps whatever it showed for the message bound before.
                if (map != null && map.size() > 0) {
                    if ((int) map.get("receiveStatus") == 0) {
                        mTvInviteButton.setBackground(null);
                        mTvInviteButton.setTag(ContextCompat.getColor(context, R.color.text_gray));
                        mTvInviteButton.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                        mTvInviteButton.setText("已接受邀请");
                    }
                } else {
                    // The need user sees a waiting text. The tag is gray even though the text is
                    // white, so tapping does nothing.
                    if (CacheUtil.getUserid().equals("" + receiveInviteBean.getNeeduserid())) {
                        mTvInviteButton.setBackground(null);
                        mTvInviteButton.setTag(ContextCompat.getColor(context, R.color.text_gray));
                        mTvInviteButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                        mTvInviteButton.setText("等待对方接受邀请");
                    } else {
                        // Only this state sets a white tag, which makes the button's click start
                        // an accept.
                        mTvInviteButton.setBackgroundResource(R.drawable.shape_bg_bead_solid_green);
                        mTvInviteButton.setTag(ContextCompat.getColor(context, R.color.white));
                        mTvInviteButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                        mTvInviteButton.setText("接受邀请");
                    }
                }
            }
        }

        mTvDescribed.setText(receiveInviteBean.getTitle());

        // The info list needs at least four entries in order: project, service time, unit price,
        // earnest money. A shorter list throws.
        List<String> info = receiveInviteBean.getInfo();
        mTvProject.setText(info.get(0));
        mTvServiceTime.setText(info.get(1));
        mTvSinglePrice.setText(info.get(2));
        mTvEarnestMoney.setText(info.get(3));

        mTvInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are color ints, so only a button tagged with white reacts to a
                // click.
                if ((int) mTvInviteButton.getTag() == ContextCompat.getColor(context, R.color.white)) {
                    // 接受邀请
                    Map<String, Object> map = message.getLocalExtension();
                    if (map != null && map.size() > 0) {
                        if ((int) map.get("receiveStatus") == 0) {
                            // Already accepted locally: the row is only redrawn and no request is
                            // sent.
                            adapter.notifyItemChanged(mLayoutPosition);
                        }
                    } else {
                        // The key is saved when the request goes out so the REQUEST_RECRIVE_INVITE
                        // reply is applied only to this card.
                        mClickItemKey = adapter.getItemKey(message);
                        EventBusUtil.sendEvent(new Event<>("RECRIVE_INVITE", message
                                .getRemoteExtension()));

                    }
                }
            }
        });
    }

    @Override
    protected boolean isShowBubble() {
        return true;
    }

    @Override
    public void receiveEvent(Event event) {
        String name = event.getName();
        switch (name) {
            case "REQUEST_RECRIVE_INVITE":
                // Every bound holder receives the reply. Only the card whose request went out last
                // handles it, once.
                if (mClickItemKey == null) return;
                if (!mClickItemKey.equals(adapter.getItemKey(message))) return;
                mClickItemKey = null;
                receiveInvite(event);
                break;
            default:
                break;
        }
    }

    /**
     * A null event changes no state but the row is still redrawn. A new map is attached to the
     * message only when data is 0.
     */
    private void receiveInvite(Event event) {
        if (event != null) {
            Map<String, Object> localExt = message.getLocalExtension();
            if (localExt == null) {
                localExt = new HashMap<>();
            }

            Object data = event.getData();
            // Data 0 means accepted and is stored as receiveStatus and persisted. Any other
            // integer posts the card's params (remote extension) to the chat screen, which stores
            // them. Non-integer data changes nothing, but the item is still redrawn.
            if (data instanceof Integer) {
                if ((int) data == 0) {
                    localExt.put("receiveStatus", data);
                    message.setLocalExtension(localExt);
                    NIMClient.getService(MsgService.class).updateIMMessage(message);
                } else {
                    EventBusUtil.sendEvent(new Event<>("REQUEST_RECRIVE_INVITE", message
                            .getRemoteExtension()));
                }
            }
        }
        // Redraws the row at its current position, so bindContentView shows the stored
        // receiveStatus.
        adapter.notifyItemChanged(mLayoutPosition);

    }

    /**
     * Card rows fill the width. A received card shows the left avatar with 15dp left and 10dp
     * right padding. A sent card mirrors this, with the right avatar, 10dp left and 15dp right.
     */
    private void layoutDirection() {
        setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, contentContainer);
        setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, llItemBody);
        avatarLeft.setVisibility(View.INVISIBLE);
        if (isReceivedMessage()) {
            contentContainer.setPadding(ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
            avatarRight.setVisibility(View.INVISIBLE);
            avatarLeft.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setPadding(ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
            avatarRight.setVisibility(View.VISIBLE);
            avatarLeft.setVisibility(View.INVISIBLE);
        }

    }
}

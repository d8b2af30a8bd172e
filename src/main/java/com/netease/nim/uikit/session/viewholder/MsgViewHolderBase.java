/*
 * Subclasses supply the content layout and fill it. inflate has to run before bind, because it
 * creates the row and finds the views that bind uses. inflate puts the subclass's layout into
 * contentContainer and calls inflateContentView once. Each bind stores the message and position,
 * then sets the avatars, alignment, bubble color and read label. It ends with bindContentView.
 * isShowBubble and isShowHeadImage are read on every bind, so a subclass can answer per message.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.event.Event;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One message row of the chat list (layout nim_message_item): avatar on the sender's side, the
 * content (a subclass's layout) in contentContainer, "已读" under a sent message the peer has read.
 */
public abstract class MsgViewHolderBase {
    /**
     * The list adapter; its container is reached on each tap to close the input panel.
     */
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    /**
     * Replaced on every bind, so a recycled holder always refers to the message now shown in its
     * row.
     */
    protected IMMessage message;
    protected int mLayoutPosition;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected LinearLayout llItemBody;
    protected FrameLayout contentContainer;
    protected TextView readReceiptTextView;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Layout that inflate adds inside contentContainer.
     */
    protected abstract int getContentResId();

    /**
     * Called once from inflate after the content layout is added, so the subclass can look up its
     * views with findViewById.
     */
    protected abstract void inflateContentView();

    /**
     * Called at the end of every bind, after message is set and the shared parts of the row are
     * styled.
     */
    protected abstract void bindContentView();

    /**
     * Read on every bind; a subclass may return false for some messages only, as the text holder
     * does for tips.
     */
    protected boolean isShowBubble() {
        return true;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    /** App events (EventBus) while this holder shows a message; cards waiting for a reply override it. */
    public void receiveEvent(Event event) {
    }

    /** A tap on the message: the input panel closes; cards add their own action. */
    protected void onItemClick() {
        adapter.getContainer().proxy.shouldCollapseInputPanel();
    }

    public View inflate(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        avatarLeft = (ImageView) findViewById(R.id.message_item_portrait_left);
        avatarRight = (ImageView) findViewById(R.id.message_item_portrait_right);
        llItemBody = (LinearLayout) findViewById(R.id.message_item_body);
        contentContainer = (FrameLayout) findViewById(R.id.message_item_content);
        readReceiptTextView = (TextView) findViewById(R.id.message_item_read);
        // attachToRoot true places the content inside contentContainer, so subclasses find its
        // views through the row's findViewById.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        // The listener sits on the content only, so taps on avatars or margins do not count as an
        // item click.
        contentContainer.setOnClickListener(v -> onItemClick());
        return view;
    }

    public void bind(IMMessage message, int position) {
        this.message = message;
        mLayoutPosition = position;
        boolean received = isReceivedMessage();
        // Received messages show the left avatar and sent ones the right; when isShowHeadImage is
        // false both stay hidden.
        avatarLeft.setVisibility(isShowHeadImage() && received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(isShowHeadImage() && !received ? View.VISIBLE : View.GONE);
        ((LinearLayout) contentContainer.getParent()).setGravity(received ? Gravity.START : Gravity.END);
        // Without a bubble the background is cleared, because a recycled row may still carry the
        // color of an earlier message.
        if (isShowBubble()) {
            contentContainer.setBackgroundColor(ContextCompat.getColor(context,
                    received ? R.color.h3_bubble_received : R.color.h3_bubble_sent));
        } else {
            contentContainer.setBackground(null);
        }
        // Visible only on sent messages whose isRemoteRead is true, and hidden otherwise so a
        // recycled row does not keep it.
        readReceiptTextView.setVisibility(!received && message.isRemoteRead() ? View.VISIBLE : View.GONE);
        // Content binds last, so a subclass can still change what the base has set.
        bindContentView();
    }

    /**
     * Searches the row made by inflate; before inflate, view is null.
     */
    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Gives each view the same width and height; every view must already have layout params, as a
     * view inside a layout does.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    protected boolean isReceivedMessage() {
        // Only MsgDirectionEnum.In counts as received; any other direction is treated as sent.
        return message.getDirect() == MsgDirectionEnum.In;
    }
}

// Stand-in for NIM UIKit's MessageListPanelEx: the chat screen's message list (RecyclerView
// messageListView in the screen's view). It shows the session's stored messages up to the anchor,
// adds sent and incoming ones, sends and shows read receipts, and passes the app's events (EventBus)
// to the message view holders: payment and invite cards get their own holders, the rest
// MsgViewHolderText.
package com.netease.nim.uikit.session.module.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.session.extension.PaymentAttachment;
import com.netease.nim.uikit.session.extension.ReceiveInviteAttachment;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderTextPayment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderTextReceiveInvite;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelEx {
    private static final int LOAD_LIMIT = 100;
    private Container container;
    private final boolean recordOnly;
    private final boolean remote;
    private final List<IMMessage> items = new ArrayList<>();
    private final RecyclerView messageListView;
    private BaseMultiItemFetchLoadAdapter adapter;
    private IMMessage anchor;

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly,
                              boolean remote) {
        this.recordOnly = recordOnly;
        this.remote = remote;
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        EventBus.getDefault().register(this);
        reload(container, anchor);
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        this.anchor = anchor;
        adapter = new BaseMultiItemFetchLoadAdapter(items, container) {
            @Override
            protected Class<? extends MsgViewHolderBase> getViewHolderType(IMMessage message) {
                if (message.getAttachment() instanceof PaymentAttachment) {
                    return MsgViewHolderTextPayment.class;
                }
                if (message.getAttachment() instanceof ReceiveInviteAttachment) {
                    return MsgViewHolderTextReceiveInvite.class;
                }
                return MsgViewHolderText.class;
            }
        };
        messageListView.setAdapter(adapter);
        loadMessages();
    }

    /** Shows the stored messages again (they may have been saved or updated while away). */
    private void loadMessages() {
        IMMessage from = anchor != null ? anchor
                : MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
        items.clear();
        // Here at most LOAD_LIMIT messages up to the anchor are loaded in one blocking query, and
        // older ones are never fetched; the NIM UIKit list instead loads a page at a time as the
        // user pulls for older messages.
        items.addAll(NIMClient.getService(MsgService.class)
                .queryMessageListExBlock(from, QueryDirectionEnum.QUERY_OLD, LOAD_LIMIT, true));
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public boolean isSessionMode() {
        return !recordOnly && !remote;
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                items.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void onMsgSend(IMMessage message) {
        if (isMyMessage(message)) {
            items.add(message);
            adapter.notifyItemInserted(items.size() - 1);
            scrollToBottom();
        }
    }

    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && message.getSessionId().equals(container.account);
    }

    /** Read receipt for the last message the peer sent (P2P sessions). */
    public void sendReceipt() {
        if (container.sessionType != SessionTypeEnum.P2P) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getDirect() == MsgDirectionEnum.In) {
                NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, items.get(i));
                return;
            }
        }
    }

    /** The peer's read receipt arrived: sent messages show whether they were read. */
    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (adapter.getItemCount() > 0) {
            messageListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * In this stub uri is read as a plain file path, and color is used whenever that image can't
     * be loaded. The NIM UIKit parses uri as a file or android.resource URI and uses color only
     * when uri is null.
     */
    public void setChattingBackground(String uri, int color) {
        Drawable image = uri == null ? null : Drawable.createFromPath(uri);
        if (image != null) {
            messageListView.setBackground(image);
        } else if (color != 0) {
            messageListView.setBackgroundColor(color);
        }
    }

    public void onResume() {
        loadMessages();
    }

    public void onPause() {
        messageListView.stopScroll();
    }

    /** Back leaves the screen; a running scroll is stopped, nothing is intercepted. */
    public boolean onBackPressed() {
        messageListView.stopScroll();
        return false;
    }

    /**
     * In this stub requestCode and data are ignored, and a RESULT_OK answer only scrolls to the
     * bottom. The NIM UIKit reads this result to forward the selected message to the contact or
     * team the user picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            scrollToBottom();
        }
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        adapter.dispatchEvent(event);
    }
}

// Stand-in for the NIM SDK's message services and the IM server behind them (NOTES "Stand-ins"):
// an in-memory store of the sessions' messages. Sent, saved, updated and queried messages go through
// it; receive and receipt observers are called on the caller's (main) thread, as the SDK calls them.
// deliver(), deliverCustom() and deliverReceipt() are the server's side: a peer's message or read
// receipt arriving (runs and tests call them); a custom message arrives as text, and the parser the app
// registered makes its attachment. sent() and receiptSent() are what reached the server from this device.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImServer implements MsgService, MsgServiceObserve {
    private static final LocalImServer INSTANCE = new LocalImServer();

    private final List<IMMessageImpl> store = new ArrayList<>();
    private final List<IMMessage> sent = new ArrayList<>();
    private final Map<String, IMMessage> receiptsSent = new HashMap<>();
    private final Map<String, Long> receiptTimes = new HashMap<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    private String chattingAccount;
    private MsgAttachmentParser attachmentParser;

    public static LocalImServer get() {
        return INSTANCE;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = sessionType == SessionTypeEnum.None ? null : account;
    }

    @Override
    public void sendMessage(IMMessage message, boolean resend) {
        IMMessageImpl msg = (IMMessageImpl) message;
        msg.direct = MsgDirectionEnum.Out;
        msg.status = MsgStatusEnum.success;
        save(msg);
        sent.add(msg.copy());
    }

    @Override
    public void saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        ((IMMessageImpl) message).time = time;
        save((IMMessageImpl) message);
        if (notify) {
            notifyObservers(messageObservers, Collections.singletonList(message));
        }
    }

    @Override
    public void updateIMMessage(IMMessage message) {
        save((IMMessageImpl) message);
    }

    @Override
    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                   boolean asc) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessageImpl msg : store) {
            if (msg.sessionId.equals(anchor.getSessionId()) && msg.sessionType == anchor.getSessionType()
                    && (anchor.getTime() == 0 || msg.time <= anchor.getTime())) {
                found.add(msg.copy());
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        found = new ArrayList<>(found.subList(Math.max(0, found.size() - limit), found.size()));
        if (!asc) {
            Collections.reverse(found);
        }
        return found;
    }

    @Override
    public void sendMessageReceipt(String sessionId, IMMessage message) {
        receiptsSent.put(sessionId, message);
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(messageObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    /** Server side: messages from the peers of their sessions arrive on this device. */
    public void deliver(IMMessage... messages) {
        for (IMMessage message : messages) {
            IMMessageImpl msg = (IMMessageImpl) message;
            msg.direct = MsgDirectionEnum.In;
            msg.status = msg.sessionId.equals(chattingAccount) ? MsgStatusEnum.read : MsgStatusEnum.unread;
            save(msg);
        }
        notifyObservers(messageObservers, Arrays.asList(messages));
    }

    /**
     * Server side: a custom message of the P2P session with account arrives in its wire form (content,
     * attach text, remote extension or null); the registered parser makes its attachment.
     */
    public void deliverCustom(String account, String content, String attach,
                              Map<String, Object> remoteExtension) {
        IMMessageImpl msg = new IMMessageImpl(account, SessionTypeEnum.P2P, MsgTypeEnum.custom, content,
                attachmentParser == null ? null : attachmentParser.parse(attach));
        msg.setRemoteExtension(remoteExtension);
        deliver(msg);
    }

    /** Server side: the peer of a P2P session has read the messages sent up to time. */
    public void deliverReceipt(String sessionId, long time) {
        receiptTimes.put(sessionId, time);
        notifyObservers(receiptObservers, Collections.singletonList(new MessageReceipt(sessionId, time)));
    }

    /** Server side: the messages this device sent, oldest first. */
    public List<IMMessage> sent() {
        return Collections.unmodifiableList(sent);
    }

    /** Server side: the last message a read receipt was sent for in the session, or null. */
    public IMMessage receiptSent(String sessionId) {
        return receiptsSent.get(sessionId);
    }

    long receiptTime(String sessionId) {
        Long time = receiptTimes.get(sessionId);
        return time == null ? -1 : time;
    }

    private void save(IMMessageImpl msg) {
        for (int i = 0; i < store.size(); i++) {
            if (store.get(i).uuid.equals(msg.uuid)) {
                store.set(i, msg.copy());
                return;
            }
        }
        store.add(msg.copy());
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    private static <T> void notifyObservers(List<Observer<List<T>>> observers, List<T> items) {
        for (Observer<List<T>> observer : new ArrayList<>(observers)) {
            observer.onEvent(items);
        }
    }
}

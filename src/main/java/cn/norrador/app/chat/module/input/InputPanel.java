/*
 * Wires the chat's input views. The send button turns text that is not blank into a text message
 * through the container's proxy, the more button toggles a row of buttons built from the action
 * list, and tapping the editor hides that row. Each action gets its list index. onActivityResult
 * expects that index plus one in the bits above the low byte of the request code, with the
 * action's own code in the low byte. reload points every action at a new container, and
 * setAitManager and onDestroy add and remove the @-mention text watcher.
 */
package cn.norrador.app.chat.module.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrador.app.R;

import com.netease.nim.uikit.ait.AitManager;
import com.netease.nim.uikit.ait.AitTextChangeListener;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * The chat's input bar: text sent as a text message, "+" showing the actions (photo, file, video;
 * not in robot sessions), whose activity results come back through onActivityResult.
 */
public class InputPanel implements AitTextChangeListener {
    private Container container;
    private SessionCustomization customization;
    private AitManager aitManager;
    private final List<BaseAction> actions;
    private final EditText messageEditText;
    private final View moreButton;
    private final LinearLayout actionsLayout;

    public InputPanel(Container container, View view, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        messageEditText = view.findViewById(R.id.editTextMessage);
        moreButton = view.findViewById(R.id.buttonMoreFunction);
        actionsLayout = view.findViewById(R.id.actionsLayout);
        view.findViewById(R.id.buttonSendMessage).setOnClickListener(v -> onTextMessageSend());
        moreButton.setOnClickListener(v -> {
            // The row opens when it is hidden or gone and closes otherwise; the proxy hears about
            // it only when the row opens.
            boolean show = actionsLayout.getVisibility() != View.VISIBLE;
            // Hiding the keyboard first keeps the keyboard and the action row from being open
            // together.
            hideInputMethod();
            actionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                this.container.proxy.onInputPanelExpand();
            }
        });
        messageEditText.setOnClickListener(v -> {
            // Tapping the editor closes the action row and also reports an expand to the proxy.
            actionsLayout.setVisibility(View.GONE);
            this.container.proxy.onInputPanelExpand();
        });
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            // This index is what onActivityResult decodes from the request code, so the order of
            // the actions list must stay fixed.
            action.setIndex(i);
            action.setContainer(container);
            TextView button = new TextView(view.getContext());
            button.setText(action.getTitleId());
            button.setPadding(24, 12, 24, 12);
            // Each lambda captures its own action, because action is declared inside the loop
            // body.
            button.setOnClickListener(v -> action.onClick());
            actionsLayout.addView(button);
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    /**
     * Actions are moved to the new container. Their indices and buttons stay, because the list
     * itself is unchanged.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        this.customization = customization;
        for (BaseAction action : actions) {
            action.setContainer(container);
        }
    }

    public void setAitManager(AitManager aitManager) {
        this.aitManager = aitManager;
        // The watcher added here is removed again in onDestroy.
        messageEditText.addTextChangedListener(aitManager);
    }

    /** Robot sessions take text only. */
    public void switchRobotMode(boolean isRobot) {
        moreButton.setVisibility(isRobot ? View.GONE : View.VISIBLE);
        if (isRobot) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void onTextMessageSend() {
        String text = messageEditText.getText().toString();
        // Text made only of whitespace is not sent; any other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The editor is cleared only when the proxy accepts the message, so a rejected send keeps
        // what was typed.
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
        }
    }

    @Override
    public void onTextAdd(String content, int start, int length) {
        // Clamps start into [0, length]. For example, start 12 in a 5-character text inserts at 5,
        // and a negative start inserts at 0.
        int at = Math.max(0, Math.min(start, messageEditText.length()));
        messageEditText.getText().insert(at, content);
        // The cursor goes to at + length, which is right after the inserted text when length is
        // its size.
        messageEditText.setSelection(at + length);
    }

    public int getEditSelectionStart() {
        return messageEditText.getSelectionStart();
    }

    /** Closes the keyboard and the actions; true if the actions were open. */
    public boolean collapse(boolean immediately) {
        // Visibility is read before hiding, so the return value tells whether there was an open
        // action row to close.
        boolean open = actionsLayout.getVisibility() == View.VISIBLE;
        hideInputMethod();
        actionsLayout.setVisibility(View.GONE);
        return open;
    }

    /** No voice recording in this panel: messages are typed or picked. */
    public boolean isRecording() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, code 0x201 gives index (0x201 >> 8) - 1 = 1 and hands 0x01 to the second
        // action. Any code below 0x100 gives index -1 and is ignored.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    public void onPause() {
        hideInputMethod();
    }

    public void onDestroy() {
        if (aitManager != null) {
            messageEditText.removeTextChangedListener(aitManager);
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) messageEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        // Clearing focus takes the editor out of its active state as well as closing the keyboard.
        messageEditText.clearFocus();
    }
}

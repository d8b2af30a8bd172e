/*
 * Fills one text view in its own content layout: for a FileAttachment the display name in
 * brackets, otherwise the message's content. Tips are detected on each bind through the two hooks.
 */
package com.netease.nim.uikit.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * Messages without a card of their own: their text; a file, image or video as [name]; a local tip
 * without avatar or bubble.
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        // Any FileAttachment, subtypes included, takes this branch: a file whose display name is
        // a.pdf shows as [a.pdf].
        if (message.getAttachment() instanceof FileAttachment) {
            bodyTextView.setText("[" + ((FileAttachment) message.getAttachment()).getDisplayName() + "]");
        } else {
            bodyTextView.setText(message.getContent());
        }
    }

    @Override
    protected boolean isShowBubble() {
        // For tip messages only, both hooks return false; the base then clears the background and
        // hides both avatars.
        return message.getMsgType() != MsgTypeEnum.tip;
    }

    @Override
    protected boolean isShowHeadImage() {
        return message.getMsgType() != MsgTypeEnum.tip;
    }
}

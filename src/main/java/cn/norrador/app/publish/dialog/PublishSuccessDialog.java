package cn.norrador.app.publish.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

/**
 * Tells that a skill was published (or, in edit mode, saved), with a reminder line below. An
 * extra button can be offered through setOptions.
 */
public class PublishSuccessDialog extends AlertDialog {

    public PublishSuccessDialog(@NonNull Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }

    public PublishSuccessDialog setRemind(String remind) {
        setMessage(remind);
        return this;
    }

    public PublishSuccessDialog setEdit(boolean edit) {
        setTitle(edit ? "修改成功" : "发布成功");
        return this;
    }

    /**
     * iconRes -1 shows no icon; withButton adds a neutral button with the text and listener.
     */
    public PublishSuccessDialog setOptions(int iconRes, boolean withButton, CharSequence buttonText,
                                           DialogInterface.OnClickListener listener) {
        if (iconRes != -1) {
            setIcon(iconRes);
        }
        if (withButton) {
            setButton(BUTTON_NEUTRAL, buttonText, listener);
        }
        return this;
    }
}

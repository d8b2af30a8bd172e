package cn.norrador.app.publish.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

/**
 * Shown when the balance does not cover a need's publishing: tells the amount to top up.
 */
public class TopupTipDialog extends AlertDialog {

    public TopupTipDialog(@NonNull Context context) {
        super(context);
        setTitle("余额不足");
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }

    public void setAmount(String amount) {
        setMessage("发布需支付 " + amount + " 元，请先充值");
    }
}

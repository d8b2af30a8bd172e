/*
 * Dialog shown when a skill category is tapped. It inflates its own layout, binds the close,
 * modify and publish views through ButterKnife, and holds the category id given by setCategoryId.
 * Publishing opens SkillInfoActivity with that id and records an event. Modifying opens a web page
 * with the id as a parameter. Every button then dismisses the dialog.
 */
package cn.norrador.app.skillsList;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.publish.skill.SkillInfoActivity;
import cn.norrador.app.superWebView.SuperWebViewActivity;

import java.util.HashMap;

public class AvatarModifierDialog extends AlertDialog {

    @BindView(R.id.tv_scroll_notice_close)
    TextView mTvClose;

    @BindView(R.id.tv_dialog_avatar_icon)
    ImageView mIvIcon;

    @BindView(R.id.tv_dialog_avatar_modifier)
    TextView mTvModifier;

    @BindView(R.id.tv_dialog_avatar_publish)
    TextView mTvPublish;

    @BindView(R.id.ll_dialog_avatar_lll)
    LinearLayout mLinearLayout;

    private Context mContext;

    private String mCategoryId;

    /**
     * Protected, so it is created from within this package, as CategoryAdapter does; this form
     * fixes the theme to R.style.dropDialog.
     */
    protected AvatarModifierDialog(@NonNull Context context) {
        this(context, R.style.dropDialog);
    }

    protected AvatarModifierDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Inflates with no parent, binds fields and click handlers onto this dialog, then passes the
     * view to setView; a tap outside cancels.
     */
    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_avatar_modifier, null);
        ButterKnife.bind(this, view);
        setCanceledOnTouchOutside(true);
        setView(view);
    }


    @OnClick(R.id.tv_dialog_avatar_publish)
    public void continuePublish() {
        Intent intent = new Intent(mContext, SkillInfoActivity.class);
        intent.putExtra("categoryid", mCategoryId);
        mContext.startActivity(intent);
        // With mCategoryId "12" the recorded payload is {categoryid:12}; if setCategoryId was
        // never called, string concatenation gives {categoryid:null}.
        MainApp.getInstance().commitBuryingPoint("5", "skillcategory", "{categoryid:" + mCategoryId + "}");
        dismiss();
    }

    @OnClick(R.id.tv_dialog_avatar_modifier)
    public void modifierAvatar() {
        HashMap<String, String> map = new HashMap<>();
        map.put("catgoryId", mCategoryId);
        SuperWebViewActivity.openUrlWithParams(mContext, "widget/html/u_set.html", map);
        dismiss();
    }

    @OnClick(R.id.tv_scroll_notice_close)
    public void onClose() {
        dismiss();
    }

    /**
     * Returns this so a caller can chain show(); because one dialog is reused, the id stays until
     * the next call replaces it.
     */
    public AvatarModifierDialog setCategoryId(String categoryId) {
        mCategoryId = categoryId;
        return this;
    }
}

/*
 * Connects EarnestMoneyLayout's five annotated view fields to views found by id in a source view,
 * and clears them again on unbind. Each lookup goes through Utils.findRequiredViewAsType, which
 * fails when the id is absent or the view has another type. unbind works once; a second call
 * throws because target has already been set to null.
 */
package cn.norrador.app.publish.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrador.app.R;
import cn.norrador.app.usercenter.view.ZhuxingView;

public class EarnestMoneyLayout_ViewBinding implements Unbinder {
    private EarnestMoneyLayout target;

    @UiThread
    public EarnestMoneyLayout_ViewBinding(EarnestMoneyLayout target, View source) {
        this.target = target;
        // Lookups run against source, which for EarnestMoneyLayout is the inflated status include,
        // not the layout itself.
        target.mIvCyjBiaoqing = Utils.findRequiredViewAsType(source, R.id.iv_yue_ta_cyj_biaoqing, "field 'mIvCyjBiaoqing'", ImageView.class);
        target.mCyjSelectorProgress = Utils.findRequiredViewAsType(source, R.id.pb_yue_ta_cyj_selector, "field 'mCyjSelectorProgress'", ZhuxingView.class);
        target.mTvOnInvitation = Utils.findRequiredViewAsType(source, R.id.tv_yue_ta_on_invitation, "field 'mTvOnInvitation'", TextView.class);
        target.mTvAttractSkillParty = Utils.findRequiredViewAsType(source, R.id.tv_yue_ta_attract_Skill_party, "field 'mTvAttractSkillParty'", TextView.class);
        target.mLlCyjSelectorGroup = Utils.findRequiredViewAsType(source, R.id.ll_cyj_selector_view_group, "field 'mLlCyjSelectorGroup'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EarnestMoneyLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvCyjBiaoqing = null;
        target.mCyjSelectorProgress = null;
        target.mTvOnInvitation = null;
        target.mTvAttractSkillParty = null;
        target.mLlCyjSelectorGroup = null;
    }
}

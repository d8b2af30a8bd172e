/*
 * Wires AvatarModifierDialog's annotated fields to views in its inflated layout and forwards taps
 * on the close, modify and publish views to onClose, modifierAvatar and continuePublish. The
 * constructor does every lookup and listener setup in one pass. unbind undoes this once, nulling
 * the dialog's five fields and removing the listeners from the three clickable views it kept.
 */
package cn.norrador.app.skillsList;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrador.app.R;

public class AvatarModifierDialog_ViewBinding implements Unbinder {
  private AvatarModifierDialog target;

  /**
   * These fields keep the three clickable views so unbind can still remove their listeners after
   * the dialog's own fields are nulled.
   */
  private View view2131689692;

  private View view2131689867;

  private View view2131689868;

  @UiThread
  public AvatarModifierDialog_ViewBinding(AvatarModifierDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field and method if the id is absent from
    // the layout, so a missing view shows up at bind time instead of as a null field later.
    view = Utils.findRequiredView(source, R.id.tv_scroll_notice_close, "field 'mTvClose' and method 'onClose'");
    target.mTvClose = Utils.castView(view, R.id.tv_scroll_notice_close, "field 'mTvClose'", TextView.class);
    view2131689692 = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a quick double tap reaches onClose
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    // mIvIcon and mLinearLayout have no click handlers, so only a typed lookup is done and no view
    // reference is kept.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.tv_dialog_avatar_icon, "field 'mIvIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_dialog_avatar_modifier, "field 'mTvModifier' and method 'modifierAvatar'");
    target.mTvModifier = Utils.castView(view, R.id.tv_dialog_avatar_modifier, "field 'mTvModifier'", TextView.class);
    view2131689867 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifierAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dialog_avatar_publish, "field 'mTvPublish' and method 'continuePublish'");
    target.mTvPublish = Utils.castView(view, R.id.tv_dialog_avatar_publish, "field 'mTvPublish'", TextView.class);
    view2131689868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continuePublish();
      }
    });
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_dialog_avatar_lll, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // clearing again.
    AvatarModifierDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvClose = null;
    target.mIvIcon = null;
    target.mTvModifier = null;
    target.mTvPublish = null;
    target.mLinearLayout = null;

    // Removing the listeners drops the anonymous listeners' references back to the dialog held by
    // the views.
    view2131689692.setOnClickListener(null);
    view2131689692 = null;
    view2131689867.setOnClickListener(null);
    view2131689867 = null;
    view2131689868.setOnClickListener(null);
    view2131689868 = null;
  }
}

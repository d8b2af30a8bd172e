/*
 * Binds views of NeedInfoActivity from a source view into its fields and wires two click handlers;
 * unbind() undoes this. Each findRequiredView lookup throws if the id is missing, and castView
 * checks the view's type. Each debounced listener calls two target methods in a fixed order.
 * unbind() may run only once; a second call throws.
 */
package cn.norrador.app.publish.require;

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

public class NeedInfoActivity_ViewBinding implements Unbinder {
  private NeedInfoActivity target;

  /**
   * Kept so unbind() can detach the listener set on this view.
   */
  private View viewSkillLayoutBack;

  private View viewScrollNoticeClose;

  @UiThread
  public NeedInfoActivity_ViewBinding(final NeedInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_skill_layout_back, "field 'mIvNeedBack', method 'onBack', and method 'onClose'");
    target.mIvNeedBack = Utils.castView(view, R.id.iv_skill_layout_back, "field 'mIvNeedBack'", ImageView.class);
    viewSkillLayoutBack = view;
    // DebouncingOnClickListener drops clicks that arrive before the last accepted one has been
    // handled, so each accepted click runs onBack and then onClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
        target.onClose();
      }
    });
    target.mTvScrollContent = Utils.findRequiredViewAsType(source, R.id.tv_scroll_notice_content, "field 'mTvScrollContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_scroll_notice_close, "field 'mTvScrollClose', method 'closeScrollItem', and method 'tipsClose'");
    target.mTvScrollClose = Utils.castView(view, R.id.tv_scroll_notice_close, "field 'mTvScrollClose'", TextView.class);
    viewScrollNoticeClose = view;
    // Runs closeScrollItem before tipsClose.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeScrollItem();
        target.tipsClose();
      }
    });
    target.mLlScrollItem = Utils.findRequiredViewAsType(source, R.id.ll_scroll_item_need, "field 'mLlScrollItem'", LinearLayout.class);
    target.mLlNeedDetails = Utils.findRequiredViewAsType(source, R.id.ll_need_details, "field 'mLlNeedDetails'", LinearLayout.class);
    target.mTvNeedTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_publish_title, "field 'mTvNeedTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NeedInfoActivity target = this.target;
    // Because target is nulled right after this check, a repeated unbind() ends in this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvNeedBack = null;
    target.mTvScrollContent = null;
    target.mTvScrollClose = null;
    target.mLlScrollItem = null;
    target.mLlNeedDetails = null;
    target.mTvNeedTitle = null;

    // Listeners are removed as well as fields, so the views no longer hold the activity through
    // them.
    viewSkillLayoutBack.setOnClickListener(null);
    viewSkillLayoutBack = null;
    viewScrollNoticeClose.setOnClickListener(null);
    viewScrollNoticeClose = null;
  }
}

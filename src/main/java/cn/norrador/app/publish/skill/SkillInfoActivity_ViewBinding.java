/*
 * Binds views of SkillInfoActivity from a source view into its fields. Two of those views get
 * debounced click listeners, each calling one target method. findRequiredView and
 * findRequiredViewAsType throw if an id is absent. unbind() clears the fields and listeners and
 * may be called only once.
 */
package cn.norrador.app.publish.skill;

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

public class SkillInfoActivity_ViewBinding implements Unbinder {
  private SkillInfoActivity target;

  /**
   * Kept only to detach its click listener in unbind().
   */
  private View viewSkillLayoutBack;

  private View viewScrollNoticeClose;

  @UiThread
  public SkillInfoActivity_ViewBinding(final SkillInfoActivity target, View source) {
    this.target = target;

    View view;
    // The back arrow uses the id iv_skill_layout_back and calls only onClose.
    view = Utils.findRequiredView(source, R.id.iv_skill_layout_back, "field 'mIvBack' and method 'onClose'");
    target.mIvBack = Utils.castView(view, R.id.iv_skill_layout_back, "field 'mIvBack'", ImageView.class);
    viewSkillLayoutBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    target.mTvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_publish_title, "field 'mTvHeaderTitle'", TextView.class);
    target.mLlDetails = Utils.findRequiredViewAsType(source, R.id.ll_details, "field 'mLlDetails'", LinearLayout.class);
    target.mTvNoticeContent = Utils.findRequiredViewAsType(source, R.id.tv_scroll_notice_content, "field 'mTvNoticeContent'", TextView.class);
    // The close view of the scroll notice calls only tipsClose.
    view = Utils.findRequiredView(source, R.id.tv_scroll_notice_close, "field 'mTvNoticeClose' and method 'tipsClose'");
    target.mTvNoticeClose = Utils.castView(view, R.id.tv_scroll_notice_close, "field 'mTvNoticeClose'", TextView.class);
    viewScrollNoticeClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsClose();
      }
    });
    // This screen reads ll_scroll_item, a different id from the need screen's ll_scroll_item_need.
    target.mLlScrollItem = Utils.findRequiredViewAsType(source, R.id.ll_scroll_item, "field 'mLlScrollItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SkillInfoActivity target = this.target;
    // Because target is nulled right after this check, a second unbind() fails here instead of
    // touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvHeaderTitle = null;
    target.mLlDetails = null;
    target.mTvNoticeContent = null;
    target.mTvNoticeClose = null;
    target.mLlScrollItem = null;

    // Listeners are removed so the views stop referring to the activity through them.
    viewSkillLayoutBack.setOnClickListener(null);
    viewSkillLayoutBack = null;
    viewScrollNoticeClose.setOnClickListener(null);
    viewScrollNoticeClose = null;
  }
}

/*
 * Binds CategoryActivity's back button, title and grid from its content layout and sends
 * back-button taps to onBackEvent. unbind clears those fields and the one listener, and throws if
 * run twice.
 */
package cn.norrador.app.skillsList;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrador.app.R;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  private View view2131690189;

  @UiThread
  public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
    this.target = target;

    View view;
    // The back view is the only one with a click handler, so it is the only view reference kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.iv_skill_layout_back, "field 'mIvBack' and method 'onBackEvent'");
    target.mIvBack = Utils.castView(view, R.id.iv_skill_layout_back, "field 'mIvBack'", ImageView.class);
    view2131690189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackEvent();
      }
    });
    // Title and list are found and cast in one step, since no listener needs their View reference.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_publish_title, "field 'mTvTitle'", TextView.class);
    target.mRcCategoryList = Utils.findRequiredViewAsType(source, R.id.rc_category_list, "field 'mRcCategoryList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mRcCategoryList = null;

    view2131690189.setOnClickListener(null);
    view2131690189 = null;
  }
}

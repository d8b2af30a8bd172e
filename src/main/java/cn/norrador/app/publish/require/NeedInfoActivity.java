/*
 * Need-publishing form. BaseLoadActivity's onCreate calls initPresenter, shows the loading dialog
 * and calls loadData. Only after that does this onCreate set the layout, so loadData only issues
 * requests. The attribute reply builds an AttrForm into mLlNeedDetails, and the prompt reply shows
 * the notice strip. The publish button sends the form's values with the category id. Subclasses
 * replace initPresenter, loadData and publish to reuse the layout and the form.
 */
package cn.norrador.app.publish.require;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.norrador.app.R;
import cn.norrador.app.mvp.presenter.base.IPresenter;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.publish.baseload.BaseLoadActivity;
import cn.norrador.app.publish.view.AttrForm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The need form of a category (extra "categoryid"): shows the need attributes and the notice and
 * publishes the chosen values.
 */
public class NeedInfoActivity extends BaseLoadActivity implements NeedPublishPresenter.NeedAttrCallback,
        PublishPresenter.PromptView {

    ImageView mIvNeedBack;
    TextView mTvScrollContent;
    TextView mTvScrollClose;
    LinearLayout mLlScrollItem;
    LinearLayout mLlNeedDetails;
    TextView mTvNeedTitle;

    /**
     * Null until the attribute reply arrives, and the publish button does nothing until then.
     */
    protected AttrForm mForm;

    @Override
    public IPresenter initPresenter() {
        return new NeedPublishPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_need_info);
        ButterKnife.bind(this);
        mTvNeedTitle.setText(R.string.publish_need);
        // The click handler checks mForm so that publish is never reached without a form.
        findViewById(R.id.tv_form_publish).setOnClickListener(v -> {
            if (mForm != null) {
                publish();
            }
        });
    }

    @Override
    protected void loadData() {
        NeedPublishPresenter presenter = (NeedPublishPresenter) mPresenter;
        // The same category extra is sent again with the publish request.
        presenter.requestNeedAttr(getIntent().getStringExtra("categoryid"), this);
        presenter.loadPrompt(false, this);
    }

    /**
     * Expects mForm to be set. The click handler makes that check before calling.
     */
    protected void publish() {
        ((NeedPublishPresenter) mPresenter).publishNeed(mForm.getValues(), getIntent().getStringExtra("categoryid"));
    }

    @Override
    public void onAttrResult(JSONObject attrs) throws JSONException {
        // Each reply builds a new form, and AttrForm clears the container first.
        mForm = new AttrForm(mLlNeedDetails, attrs);
    }

    @Override
    public void showPrompt(String prompt) {
        mTvScrollContent.setText(prompt);
        mLlScrollItem.setVisibility(View.VISIBLE);
    }

    /** Hides the keyboard an input may have opened. */
    void onBack() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mIvNeedBack.getWindowToken(), 0);
    }

    void onClose() {
        finish();
    }

    /** Stops the notice's scrolling. */
    void closeScrollItem() {
        mTvScrollContent.setEllipsize(null);
    }

    void tipsClose() {
        // GONE hides the notice strip and frees its space. showPrompt makes it visible again.
        mLlScrollItem.setVisibility(View.GONE);
    }
}

package cn.norrador.app.publish.yueta;

import android.os.Bundle;
import android.widget.TextView;

import cn.norrador.app.R;
import cn.norrador.app.mvp.presenter.base.IPresenter;
import cn.norrador.app.publish.require.NeedInfoActivity;
import cn.norrador.app.publish.require.RequireContract;

import java.util.HashMap;

/**
 * The date-her form (约TA), opened from a user's page with extra "userId" (and optionally the
 * "categoryid" to date in; "0" lets the server pick the user's own). It is the need form run
 * through NeedPublishDelegate: the attributes for that user, the earnest money, the prompt, and a
 * need addressed to the user (type 2 unless the form chose one).
 */
public class YueTaActivity extends NeedInfoActivity implements RequireContract.AttrCallback {

    @Override
    public IPresenter initPresenter() {
        return new NeedPublishDelegate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_header_publish_title)).setText("约TA");
    }

    private String categoryId() {
        String categoryId = getIntent().getStringExtra("categoryid");
        return categoryId == null ? "0" : categoryId;
    }

    @Override
    protected void loadData() {
        NeedPublishDelegate delegate = (NeedPublishDelegate) mPresenter;
        delegate.loadCategoryAttrs(getIntent().getStringExtra("userId"), categoryId(), this);
        delegate.loadPrompt(this);
    }

    @Override
    protected void publish() {
        HashMap<String, String> params = mForm.getValues();
        params.put("categoryid", categoryId());
        params.put("userids", getIntent().getStringExtra("userId"));
        if (!params.containsKey("type")) {
            params.put("type", "2");
        }
        ((NeedPublishDelegate) mPresenter).trackPublish(params);
    }

    @Override
    public void onFailure(String msg) {
        onLoadFailed(msg);
    }

    @Override
    public void onFinish() {
        onLoadFinished();
    }
}

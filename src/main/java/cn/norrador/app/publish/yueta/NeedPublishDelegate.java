/*
 * Forwards category-attribute loading, prompt loading and need saving to a NeedPublishPresenter,
 * and sends a tracking event when a need is published. The presenter field stays null until
 * getPresenter or createPresenter runs, so loadCategoryAttrs, trackPublish and loadPrompt must be
 * called after one of them.
 */
package cn.norrador.app.publish.yueta;

import android.content.Context;

import cn.norrador.app.MainApp;
import cn.norrador.app.mvp.base.model.core.BaseModel;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.publish.require.RequireContract;

import java.util.HashMap;

class NeedPublishDelegate extends PublishPresenter {
    private String sourceTag;
    private NeedPublishPresenter presenter;

    @Override
    public BaseModel getPresenter() {
        // Each call builds a new presenter and replaces the field, so state held by an earlier
        // presenter, such as its peer nickname, is dropped.
        return createPresenter();
    }

    public NeedPublishPresenter createPresenter() {
        presenter = new NeedPublishPresenter(getContext());
        return presenter;
    }

    public NeedPublishDelegate(Context context) {
        super(context);
    }

    public void loadCategoryAttrs(String userids, String categoryid, RequireContract.AttrCallback callback){
        presenter.loadCategoryAttrs(userids, categoryid, callback);
    }

    /**
     * 跟踪发布
     */
    public void trackPublish(HashMap<String,String> params) {
        // The event below is committed without regard to the save result, which is handled only
        // inside the presenter's callback.
        presenter.saveNeed(params,sourceTag);
        // 发布埋点
        int needtype = Integer.valueOf(params.get("type"));
        String eventId = needtype == 2 ?"singlemeet":"togethermeet";
        MainApp.getInstance().commitBuryingPoint("5",eventId, "{categoryid:"+ params.get("categoryid")+"}");
    }

    public void loadPrompt(PromptView promptView) {
        presenter.loadPrompt(false,promptView);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}

/*
 * Presenter whose model is a FirstScreenAdLoader built on the same context; loadFirstScreenAd
 * casts getModel() back to that loader and starts its fetch, so createModel must keep returning
 * that type.
 */
package cn.norrador.app.splash.ad;

import android.content.Context;

import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.mvp.presenter.base.impl.BasePresenterImpl;

public class SplashAdPresenter extends BasePresenterImpl {

    //创建加载广告数据的所需的数据Loader
    @Override
    public BaseModel createModel() {
        return createLoader();
    }

    public SplashAdPresenter(Context context) {
        super(context);
    }

    public FirstScreenAdLoader createLoader() {
        return new FirstScreenAdLoader(getContext());
    }


    /**
     * 加载第一屏幕的广告
     */
    public void loadFirstScreenAd() {
        ((FirstScreenAdLoader) getModel()).fetchFirstScreenAd();
    }

}

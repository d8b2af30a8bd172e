package cn.norrador.app.mvp.presenter.base.impl;

import android.content.Context;

import cn.norrador.app.mvp.base.model.core.BaseModel;
import cn.norrador.app.mvp.presenter.base.IPresenter;

/**
 * A presenter owning one model M. The constructor keeps what initModel() returns; by default
 * initModel() asks createModel(), which asks getPresenter(), so a subclass overrides whichever
 * of the three fits it. getModel() returns the kept model.
 */
public class BasePresenter<M extends BaseModel> implements IPresenter {

    private final Context context;
    private BaseModel model;

    public BasePresenter(Context context) {
        this.context = context;
        this.model = initModel();
    }

    public Context getContext() {
        return context;
    }

    public BaseModel initModel() {
        return createModel();
    }

    public BaseModel createModel() {
        return getPresenter();
    }

    /** The kept model (null while the constructor has not kept one yet). */
    public BaseModel getPresenter() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public M getModel() {
        return (M) model;
    }
}

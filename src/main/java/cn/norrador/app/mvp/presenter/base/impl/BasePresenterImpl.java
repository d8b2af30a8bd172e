/*
 * Holds a view-side presenter's context and one model, fixed at construction, so getModel returns
 * the same instance for the presenter's whole life.
 */
package cn.norrador.app.mvp.presenter.base.impl;

import android.content.Context;

import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.mvp.presenter.base.BasePresenter;

/**
 * A view-side presenter whose model is the one createModel() makes at construction.
 */
public abstract class BasePresenterImpl implements BasePresenter {

    private final Context context;
    private final BaseModel model;

    public BasePresenterImpl(Context context) {
        this.context = context;
        // This runs before any subclass constructor body, so an override of createModel must not
        // read the subclass's own fields.
        this.model = createModel();
    }

    public abstract BaseModel createModel();

    public Context getContext() {
        return context;
    }

    public BaseModel getModel() {
        return model;
    }
}

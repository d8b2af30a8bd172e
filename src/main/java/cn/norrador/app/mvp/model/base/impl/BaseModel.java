/*
 * Keeps the context given at construction and returns it from getContext, as the model interface
 * asks.
 */
package cn.norrador.app.mvp.model.base.impl;

import android.content.Context;

public class BaseModel implements cn.norrador.app.mvp.base.model.core.BaseModel {

    private final Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}

package cn.norrador.app.mvp.base.model.core;

import android.content.Context;

/**
 * A model: loads and saves data for a presenter in the context it was made with.
 */
public interface BaseModel {

    Context getContext();
}

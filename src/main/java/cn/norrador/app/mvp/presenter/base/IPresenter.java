package cn.norrador.app.mvp.presenter.base;

/**
 * A presenter that owns a model, as handed to BaseLoadActivity.
 */
public interface IPresenter {
}

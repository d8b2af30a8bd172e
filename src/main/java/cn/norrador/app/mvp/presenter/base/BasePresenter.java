package cn.norrador.app.mvp.presenter.base;

/**
 * A presenter as the base views (BaseActivity, BaseFragment, BaseExternalActivity) hold it.
 */
public interface BasePresenter {
}

package cn.norrador.app.mvp.view.impl.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.norrador.app.mvp.presenter.base.BasePresenter;

import com.uzmap.pkg.openapi.ExternalActivity;

/**
 * Base of the screens that show an H5 page in the APICloud engine: the page's events arrive at the
 * Html5EventListeners the subclass registers, and replies go back with sendEventToHtml5.
 */
public abstract class BaseExternalActivity extends ExternalActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract BasePresenter getPresenter();

    /** A handler on the main thread, for delayed replies to the page. */
    public Handler getHandler() {
        return handler;
    }

    public Activity getActivity() {
        return this;
    }
}

package cn.norrador.app.mvp.view.impl.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.StatusBarUtil;

import com.netease.nim.uikit.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment with a presenter (getPresenter() in onCreate), the layout getLayoutId() (0: the
 * subclass makes its own view), initViews()/initData() once the view exists, and, when
 * needEventBus() or isPanelEnabled(), the EventBus events passed to onEvent, which hands them
 * to handleEvent unless overridden.
 */
public abstract class BaseFragment extends Fragment {

    protected BasePresenter presenter;

    public abstract BasePresenter createPresenter();

    public BasePresenter getPresenter() {
        return createPresenter();
    }

    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenter();
        if (needEventBus() || isPanelEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false)
                : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** Finds views of the layout; call from initViews() on. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * Lets view sit below a translucent status bar: its top padding grows by the bar's height,
     * and so does parent's height when that is fixed.
     */
    public void fitStatusBar(View view, ViewGroup parent) {
        int barHeight = StatusBarUtil.getStatusBarHeight(getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + barHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += barHeight;
            parent.setLayoutParams(params);
        }
    }

    public void initViews() {
        LogUtil.d(getClass().getSimpleName(), "initViews: no views to set up");
    }

    public void initData() {
        LogUtil.d(getClass().getSimpleName(), "initData: no data to load");
    }

    protected boolean needEventBus() {
        return false;
    }

    protected boolean isPanelEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        onEvent(event);
    }

    protected void onEvent(Event event) {
        handleEvent(event);
    }

    protected void handleEvent(Event event) {
        LogUtil.d(getClass().getSimpleName(), "unhandled event " + event.getName());
    }
}

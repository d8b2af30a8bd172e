/*
 * Gives each activity a presenter made in onCreate and kept in a field that subclasses read.
 */
package cn.norrador.app.mvp.view.impl.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.norrador.app.mvp.presenter.base.BasePresenter;

/**
 * An activity with a presenter, made by createPresenter() in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected BasePresenter presenter;

    public abstract BasePresenter createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate, so createPresenter can use the activity as a context.
        // presenter stays null before this line, and each new instance of the activity makes its
        // own.
        presenter = createPresenter();
    }

    public Activity getActivity() {
        return this;
    }
}

package cn.norrador.app.publish.baseload;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.norrador.app.AppConfig;
import cn.norrador.app.mvp.presenter.base.IPresenter;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.publish.dialog.LoadingDialog;
import cn.norrador.app.util.ApiResult;
import cn.norrador.app.util.CoordinateConverter;
import cn.norrador.app.util.LocationHelper;
import cn.norrador.app.util.ToastUtil;

import com.amap.api.maps2d.model.LatLng;

/**
 * A screen that loads its data on creation: it keeps the presenter from initPresenter(), shows
 * the loading dialog, asks for the position (onResult) and calls loadData(). The models report a
 * reply through onLoadFinished() and a failure through onLoadFailed(error); both close the dialog.
 */
public abstract class BaseLoadActivity extends AppCompatActivity implements PublishPresenter.UploadView {

    protected IPresenter mPresenter;
    protected LoadingDialog mLoadingDialog;
    private LocationHelper mLocationHelper;

    public abstract IPresenter initPresenter();

    protected abstract void loadData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        // The publish requests send the position: 0,0 until the first fix.
        if (AppConfig.currentLocation == null) {
            AppConfig.currentLocation = new LatLng(0, 0);
        }
        mLocationHelper = new LocationHelper(this, this::onResult);
        mLocationHelper.start();
        loadData();
    }

    protected void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
    }

    /** A successful position becomes AppConfig.currentLocation, which the publish requests send. */
    public void onResult(ApiResult result) {
        if (result != null && result.isSuccess()) {
            AppConfig.currentLocation = CoordinateConverter.convert(result.getLatitude(), result.getLongitude());
        }
    }

    /** A load failed: the error text is shown. */
    @Override
    public void onLoadFailed(String error) {
        onLoadFinished();
        ToastUtil.getInstance().show(error);
    }

    /** A reply arrived. */
    @Override
    public void onLoadFinished() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        mLocationHelper.stop();
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}

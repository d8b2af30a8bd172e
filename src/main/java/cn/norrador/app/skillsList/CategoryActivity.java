/*
 * Lists categories in a two-column grid for the kind named by the "type" extra. onCreate reads the
 * extra and asks CategoryPresenter to load. The model then calls showCategories, and only then is
 * the layout set, the views bound, a fresh CategoryAdapter built and filled. The type string is
 * both the title and the adapter's switch between the skill dialog and the need screen.
 */
package cn.norrador.app.skillsList;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrador.app.AppConfig;
import cn.norrador.app.R;
import cn.norrador.app.mvp.presenter.base.IPresenter;
import cn.norrador.app.publish.baseload.BaseLoadActivity;
import cn.norrador.app.util.ApiResult;
import cn.norrador.app.util.CoordinateConverter;
import cn.norrador.app.util.LogUtil;

import java.util.List;

public class CategoryActivity extends BaseLoadActivity implements
        CategoryPresenter.CategoryView {

    private static final String TAG = CategoryActivity.class.getSimpleName();

    @BindView(R.id.rc_category_list)
    RecyclerView mRcCategoryList;

    @BindView(R.id.tv_header_publish_title)
    TextView mTvTitle;

    @BindView(R.id.iv_skill_layout_back)
    ImageView mIvBack;

    private CategoryAdapter mAdapter;

    private String mType;

    /**
     * The presenter is handed to the base class here; createPresenter also stores it in
     * mPresenter, which loadData and loadArguments cast to CategoryPresenter.
     */
    @Override
    public IPresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    protected void loadData() {
        ((CategoryPresenter) mPresenter).loadCategories(this);
    }

    /**
     * Each call builds a new adapter from the current mType, so the grid shows the list from the
     * latest showCategories call.
     */
    private void setupViews() {
        mTvTitle.setText(mType);
        mRcCategoryList.setLayoutManager(
                new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        mAdapter = new CategoryAdapter(mType, this);
        mRcCategoryList.setAdapter(mAdapter);
    }

    /**
     * mType must be read before results arrive, because setupViews uses it for the title and the
     * adapter.
     */
    private void loadArguments() {
        mType = getIntent().getStringExtra("type");
        ((CategoryPresenter) mPresenter).loadCategories(this);
    }

    public CategoryPresenter createPresenter() {
        mPresenter = new CategoryPresenter(this);
        return (CategoryPresenter) mPresenter;
    }

    @Override
    public void showCategories(List<CategoryItem> items) {
        // The content layout is only set once the categories have arrived
        setContentLayout(R.layout.activity_category);

        // Binding must follow setContentLayout because the bound views exist only in that layout;
        // an earlier bind would fail the required lookups.
        ButterKnife.bind(this);
        setupViews();

        // The loading dialog may be absent or already hidden, hence both checks before dismissing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        for (CategoryItem item : items) {
            LogUtil.log(TAG, "onCategoryList: " + item.toString());
        }
        mAdapter.setCategories(items);
    }

    @OnClick(R.id.iv_skill_layout_back)
    public void onBackEvent() {
        finish();
    }

    @Override
    public void onResult(ApiResult result) {
        // Only a successful result updates the shared AppConfig.currentLocation, and the coordinates are
        // passed through CoordinateConverter.convert first.
        if (result != null && result.isSuccess()) {
            AppConfig.currentLocation = CoordinateConverter.convert(result.getLatitude(), result.getLongitude());
        }
    }
}

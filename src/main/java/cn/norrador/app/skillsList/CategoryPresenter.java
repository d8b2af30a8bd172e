/*
 * Builds a CategoryModel from its context and passes each category load request, with the view to
 * report to, straight to it.
 */
package cn.norrador.app.skillsList;

import android.content.Context;

import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.mvp.presenter.base.impl.BasePresenter;
import cn.norrador.app.publish.PublishPresenter;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryModel> {

    public CategoryPresenter(Context context) {
        super(context);
    }

    @Override
    public BaseModel initModel() {
        return createModel();
    }

    public CategoryModel createModel() {
        return new CategoryModel(getContext());
    }

    /**
     * getModel is a CategoryModel because initModel always returns one.
     */
    public void loadCategories(CategoryView view) {
        getModel().loadCategories(view);
    }

    /**
     * The load-finished and load-failed callbacks that CategoryModel calls come from UploadView;
     * this interface only adds the result callback.
     */
    interface CategoryView extends PublishPresenter.UploadView {

        void showCategories(List<CategoryItem> categories);
    }
}

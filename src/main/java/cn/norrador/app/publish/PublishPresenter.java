/*
 * Presenter for the publish screen. It forwards audio upload and prompt loading to its
 * PublishModel, and declares the callback interfaces those calls report through.
 */
package cn.norrador.app.publish;

import android.content.Context;

import cn.norrador.app.mvp.presenter.base.impl.BasePresenter;

import java.io.File;

import org.json.JSONException;

public abstract class PublishPresenter<S extends PublishModel> extends BasePresenter<PublishModel> {

    public PublishPresenter(Context context) {
        super(context);
    }

    /**
     * A file that does not exist is ignored, and no callback runs.
     */
    public void uploadAudio(File file, UploadCallback callback) {
        if (file.exists()) {
            getModel().uploadAudio(file, callback);
        }
    }

    public void loadPrompt(boolean isLost, PromptView promptView) {
        getModel().loadPrompt(isLost, promptView);
    }

    public interface UploadView {
        void onLoadFailed(String error);

        void onLoadFinished();
    }

    public interface UploadCallback {
        /**
         * Declared to throw JSONException, which PublishModel catches around the call.
         */
        void onUploaded(String url) throws JSONException;
    }
    public interface PromptView {
        public void showPrompt(String prompt);
    }

}

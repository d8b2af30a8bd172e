/*
 * Turns a need form's attribute map into request parameters and hands them to NeedPublishModel,
 * which it also uses for attribute lookups. Each getModel() call builds a fresh model and stores
 * it in the field that requestNeedAttr and publishNeed use. That field stays null until getModel()
 * runs.
 */
package cn.norrador.app.publish.require;

import android.content.Context;

import cn.norrador.app.MainApp;
import cn.norrador.app.mvp.base.model.core.BaseModel;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedPublishPresenter extends PublishPresenter {
    private NeedPublishModel model;
    private String attrType;

    @Override
    public BaseModel createModel() {
        return getModel();
    }

    public NeedPublishPresenter(Context context) {
        super(context);
    }

    public NeedPublishModel getModel() {
        model = new NeedPublishModel(getContext());
        return model;
    }

    public void requestNeedAttr(String category, NeedAttrCallback callback) {
        model.requestNeedAttr(category, callback);
    }

    public void publishNeed(HashMap<String, String> attrs, String category) {
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", category);
        // Attributes are added after these two keys, so an attribute named categoryid or location
        // replaces them.
        params.put("location", "127.00,127.00");
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            String value = entry.getValue();
            // Empty values are skipped and not sent.
            if (value.length() > 0) {
                // A leading and a trailing comma are stripped, e.g. ",3,5," becomes "3,5".
                if (value.indexOf(",") == 0) {
                    value = value.substring(1);
                }
                if (value.endsWith(",")) {
                    value = value.substring(0, value.length() - 1);
                }
                LogUtil.log("publishNeedAttr", "publishNeedAttr: key:" + entry.getKey() + "       value:" + value);
                params.put(entry.getKey(), value);
            }

        }
        model.saveNeed(params, attrType);
        // Called right after saveNeed returns, with the category inside a brace string, for
        // example {categoryid:3}.
        MainApp.getInstance().commitBuryingPoint("5", "releaseneed", "{categoryid:" + category + "}");

    }

    /**
     * attrType is passed through to saveNeed unchanged.
     */
    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public interface NeedAttrCallback extends UploadView {
        void onAttrResult(JSONObject attrs) throws JSONException;
    }
}

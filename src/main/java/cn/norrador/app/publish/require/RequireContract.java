package cn.norrador.app.publish.require;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks of the need-publish screens.
 */
public interface RequireContract {

    /** Loading the attributes: onFinish when the reply arrives, then onAttrResult or onFailure. */
    interface AttrCallback {

        void onFailure(String msg);

        void onFinish();

        void onAttrResult(JSONObject data) throws JSONException;
    }
}

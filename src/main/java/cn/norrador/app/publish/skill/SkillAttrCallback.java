package cn.norrador.app.publish.skill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of loading a skill's attributes (SkillPublisher.loadSkill): onComplete when the reply
 * arrives, then onAttrResult with its data, or onError with the failure.
 */
public interface SkillAttrCallback {

    void onError(String msg);

    void onComplete();

    void onAttrResult(JSONObject attrs) throws JSONException;
}

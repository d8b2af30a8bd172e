/*
 * Cleans a skill form's attribute map into request parameters and passes them, with the edit flag
 * and remind text, to SkillPublisher. SkillPublisher also loads the attributes for a category.
 * getModel() builds and stores a new publisher on each call, and uploadSkill and requestAttr use
 * the stored one, so getModel() must run first. setMode and uploadSkill return the presenter, so
 * calls can be chained.
 */
package cn.norrador.app.publish.skill;

import android.content.Context;

import cn.norrador.app.MainApp;
import cn.norrador.app.mvp.base.model.core.BaseModel;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.publish.skill.upload.SkillPublisher;
import cn.norrador.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能发布的逻辑处理类
 */
public class SkillPublishPresenter extends PublishPresenter {
    private SkillPublisher model;
    private String remind;
    private boolean modification = false;//判断是修改还是发布
    /**
     * The values of the current uploadSkill() call; each call clears the earlier ones.
     */
    private HashMap<String, String> attrs =new HashMap<>();
    @Override
    public BaseModel createModel() {
        return getModel();
    }

    public SkillPublishPresenter(Context context) {
        super(context);
    }

    public SkillPublisher getModel() {
        model= new SkillPublisher(getContext());
        return model;
    }

    public SkillPublishPresenter uploadSkill(String category, HashMap<String, String> attrs) {
        this.attrs.clear();
        // categoryid goes in first, so an attribute with that key overwrites it.
        this.attrs.put("categoryid",category);
        //拼接存入的字符串  可能有多个","拼接  去掉
        for (Map.Entry<String,String> entry: attrs.entrySet()){
            String value=entry.getValue();
            if (value==null ||value.isEmpty()||entry.getKey()==null){
                continue;
            }
            // Strips one leading and one trailing comma. For example, ",a," becomes "a" and
            // "a,b," becomes "a,b".
            if (value.length()>0&&value.charAt(0)==','){
                value=value.substring(1);
            }
            if (value.length()>0&&value.charAt(value.length()-1)==',') {
                value=value.substring(0,value.length()-1);
            }
            this.attrs.put(entry.getKey(),value);
            LogUtil.log("uploadSkill", "uploadSkill: key: "+entry.getKey()+ " value: "+this.attrs.get(entry.getKey())+"          SIZE:  "+this.attrs.size());
        }
        LogUtil.log("uploadSkill","  "+this.attrs.size());
        // The map passed here is the field itself, which the next call clears and refills.
        model.uploadSkill(this.attrs,modification,remind);
        MainApp.getInstance().commitBuryingPoint("5", "releaseskill", "{categoryid:" + category + "}");

        return this;
    }

    /**
     * 向服务器请求属性
     *
     * @param category 服务器数据类型
     */
    public void requestAttr(String category, SkillAttrCallback callback) {
        model.loadSkill(category,callback);
    }


    /**
     * Only the exact string "modification" sets the flag. Nothing here sets it back to false, so
     * once set it stays set for this presenter.
     */
    public SkillPublishPresenter setMode(String mode) {
        if (mode != null && !mode.isEmpty() && mode.equals("modification")) {
            this.modification = true;
        }
        return this;
    }

    public boolean isModification() {
        return modification;
    }


    /**
     * Stored and forwarded with each uploadSkill() call; it is null unless set.
     */
    public void setRemind(String remind) {
        this.remind = remind;
    }


    /**
     * 请求属性的回调
     */
    public interface SkillAttrCallback extends UploadView, cn.norrador.app.publish.skill.SkillAttrCallback {
        void onAttrResult(JSONObject attrs) throws JSONException;//回调属性处理
    }
}

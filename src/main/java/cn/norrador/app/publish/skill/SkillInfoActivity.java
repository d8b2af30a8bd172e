/*
 * Skill form for publishing or editing, built on BaseLoadActivity. initPresenter creates the
 * SkillPublishPresenter with the modification extra, before this onCreate reads isModification to
 * pick the title. loadData requests the category's attributes and the prompt. The attribute reply
 * builds an AttrForm and passes its remind text to the presenter, while onComplete and onError
 * close the loading dialog through the base class. The voice button asks SkillPermissions for
 * recording permission, and onPermissionsGranted opens a recording dialog whose kept take is
 * uploaded. publish then sends the form values, the voice url and, when editing, the skill id.
 */
package cn.norrador.app.publish.skill;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.norrador.app.R;
import cn.norrador.app.mvp.presenter.base.IPresenter;
import cn.norrador.app.publish.PublishPresenter;
import cn.norrador.app.publish.VoiceRecorder;
import cn.norrador.app.publish.baseload.BaseLoadActivity;
import cn.norrador.app.publish.dialog.VoiceRecordDialog;
import cn.norrador.app.publish.view.AttrForm;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The skill form of a category (extra "categoryid"); with extra "modification" it edits the
 * user's skill "id". It shows the category's attributes and the notice, records and uploads a
 * voice intro, and publishes the chosen values.
 */
public class SkillInfoActivity extends BaseLoadActivity implements SkillPublishPresenter.SkillAttrCallback,
        PublishPresenter.PromptView {

    ImageView mIvBack;
    TextView mTvHeaderTitle;
    LinearLayout mLlDetails;
    TextView mTvNoticeContent;
    TextView mTvNoticeClose;
    LinearLayout mLlScrollItem;

    /**
     * One recorder serves the activity's whole lifetime and is handed to each recording dialog.
     * Its record path names the file that gets uploaded.
     */
    private final VoiceRecorder mRecorder = new VoiceRecorder();
    private AttrForm mForm;
    /**
     * Set by the upload callback and null until a take is uploaded. While it is null, publish
     * sends no voice.
     */
    private String mVoiceUrl;

    @Override
    public IPresenter initPresenter() {
        // Runs from the base onCreate, before this class's onCreate reads isModification.
        return new SkillPublishPresenter(this).setMode(getIntent().getStringExtra("modification"));
    }

    /**
     * The cast holds because initPresenter here returns a SkillPublishPresenter.
     */
    private SkillPublishPresenter presenter() {
        return (SkillPublishPresenter) mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_skill_info);
        ButterKnife.bind(this);
        mTvHeaderTitle.setText(presenter().isModification() ? "修改技能" : getString(R.string.publish_skill));
        findViewById(R.id.tv_skill_voice).setOnClickListener(v -> SkillPermissions.requestRecordPermissions(this));
        // publish ignores taps until the attribute reply has built the form.
        findViewById(R.id.tv_form_publish).setOnClickListener(v -> publish());
    }

    @Override
    protected void loadData() {
        presenter().requestAttr(getIntent().getStringExtra("categoryid"), this);
        presenter().loadPrompt(false, this);
    }

    @Override
    public void onComplete() {
        // Both completion and error end in onLoadFinished, which closes the loading dialog. An
        // error also shows its text.
        onLoadFinished();
    }

    @Override
    public void onError(String msg) {
        onLoadFailed(msg);
    }

    @Override
    public void onAttrResult(JSONObject attrs) throws JSONException {
        mForm = new AttrForm(mLlDetails, attrs);
        // optString gives no exception when the key is absent, unlike getString above it in
        // AttrForm.
        presenter().setRemind(attrs.optString("remind"));
    }

    @Override
    public void showPrompt(String prompt) {
        mTvNoticeContent.setText(prompt);
        mLlScrollItem.setVisibility(View.VISIBLE);
    }

    void onClose() {
        finish();
    }

    void tipsClose() {
        mLlScrollItem.setVisibility(View.GONE);
    }

    /** A take the dialog keeps (over 2 s) is uploaded when it closes. */
    void onPermissionsGranted() {
        VoiceRecordDialog dialog = new VoiceRecordDialog(this);
        dialog.setRecorder(mRecorder);
        dialog.setOnDismissListener(d -> {
            // The recorded seconds are read when the dialog closes. Takes of 2 seconds or less are
            // dropped without an upload.
            if (dialog.getRecordSeconds() > 2) {
                // The callback stores the url that publish sends. A later upload overwrites it.
                presenter().uploadAudio(new File(mRecorder.getRecordPath()), url -> {
                    mVoiceUrl = url;
                    ((TextView) findViewById(R.id.tv_skill_voice)).setText("语音介绍已上传");
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to SkillPermissions after the framework has handled it.
        SkillPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void publish() {
        if (mForm == null) {
            return;
        }
        // getValues returns a new map, so adding the voice and id keys does not change the form's
        // own choices.
        HashMap<String, String> attrs = mForm.getValues();
        if (mVoiceUrl != null) {
            attrs.put("voice", mVoiceUrl);
        }
        if (presenter().isModification()) {
            // In edit mode the id extra goes with the request, so the request names the skill
            // being changed.
            attrs.put("id", getIntent().getStringExtra("id"));
        }
        presenter().uploadSkill(getIntent().getStringExtra("categoryid"), attrs);
    }
}

/*
 * Robolectric tests for the skill form, run against PublishServer. open supplies replies for the
 * skill attributes, prompt, voice upload and save, sets session s1 and category 7, then waits for
 * the detail rows and the visible notice. record drives the voice dialog: a long press starts a
 * take, the test waits for the given seconds, creates the take's file and releases. The tests
 * cover publishing with a recorded voice, editing a saved skill, and the voice path's permission,
 * short-take and missing-session cases.
 */
package cn.norrador.app.publish.skill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.publish.PublishServer;
import cn.norrador.app.publish.VoiceRecorder;
import cn.norrador.app.publish.dialog.PublishSuccessDialog;
import cn.norrador.app.publish.dialog.VoiceRecordDialog;
import cn.norrador.app.publish.skill.upload.SkillPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkillInfoActivityTest {
    /**
     * The voice button requests all three; the recording dialog opens only once every one is
     * granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public final PublishServer server = new PublishServer();

    private SkillInfoActivity open(Intent intent) {
        server.replies.put("getUserEditSkill.do", "{'ret':'000','data':{'remind':'Reviewed','attrs':[{'title':'Time','values':["
                + "{'name':'period','value':'1','text':'AM','checked':true},{'name':'period','value':'2','text':'PM','checked':false}]},"
                + "{'title':'Intro','name':'intro','value':'Photos'}]}}");
        server.replies.put("getPrompt.do", "{'':'000','data':{'txt':'Honest'}}");
        // The upload reply's data is the voice URL that saveSkill.do then carries as voice.
        server.replies.put("uploadmp3.do", "{'':'000','data':'http://cdn/v.amr'}");
        server.replies.put("saveSkill.do", "{'ret':'000','msg':'Sent'}");
        MainApp.getInstance().setSessionId("s1");
        intent.setClass(MainApp.getInstance(), SkillInfoActivity.class).putExtra("categoryid", "7");
        SkillInfoActivity activity = Robolectric.buildActivity(SkillInfoActivity.class, intent).setup().get();
        // Four detail children and a visible notice mean both the attribute and prompt replies
        // were shown.
        TestSupport.waitFor(() -> activity.mLlDetails.getChildCount() == 4 && activity.mLlScrollItem.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Returns the dialog after release: a 3-second take closes it and uploads, while a 1-second
     * take is dropped and the dialog stays open.
     */
    private static VoiceRecordDialog record(int seconds) throws Exception {
        VoiceRecordDialog dialog = (VoiceRecordDialog) ShadowDialog.getLatestDialog();
        View press = dialog.findViewById(R.id.iv_record_press_voice);
        // The hint changes once the long press starts a take.
        assertEquals("按住 说话", hint(dialog));
        press.performLongClick();
        assertEquals("松开 结束", hint(dialog));
        // Polls the dialog's own counter until it reaches seconds.
        TestSupport.waitFor(() -> dialog.getRecordSeconds() >= seconds);
        new FileOutputStream(new VoiceRecorder().getRecordPath()).close(); // the take the recorder wrote
        long now = SystemClock.uptimeMillis();
        // ACTION_UP ends the take; idling the main looper then runs the work the release posts.
        press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String hint(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_record_press_voice)).getText().toString();
    }

    @Test
    public void showsTheFormRecordsTheVoiceAndPublishes() throws Exception {
        // Granted up front, so the voice tap opens the dialog without a request.
        shadowOf(MainApp.getInstance()).grantPermissions(PERMISSIONS);
        SkillInfoActivity activity = open(new Intent());
        assertEquals("发布技能", activity.mTvHeaderTitle.getText().toString());
        assertEquals("Honest", activity.mTvNoticeContent.getText().toString());
        activity.mTvNoticeClose.performClick();
        assertEquals(View.GONE, activity.mLlScrollItem.getVisibility());
        ((ViewGroup) activity.mLlDetails.getChildAt(1)).getChildAt(1).performClick();

        // Opens the VoiceRecordDialog that record picks up as the latest dialog.
        activity.findViewById(R.id.tv_skill_voice).performClick();
        assertFalse(record(3).isShowing());
        // After a 3-second take the file is uploaded and the button text changes once uploadmp3.do
        // has answered.
        TestSupport.waitFor(() -> "语音介绍已上传".equals(((TextView) activity.findViewById(R.id.tv_skill_voice)).getText().toString()));

        activity.findViewById(R.id.tv_form_publish).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublishSuccessDialog);
        Map<String, String> sent = server.form("saveSkill.do");
        assertEquals("7", sent.get("categoryid"));
        // period 2 because the second option was tapped above; intro keeps the value preset in the
        // reply.
        assertEquals("2", sent.get("period"));
        assertEquals("Photos", sent.get("intro"));
        assertEquals("http://cdn/v.amr", sent.get("voice"));
        assertTrue(ShadowToast.showedToast("Sent"));
        Dialog success = ShadowDialog.getLatestDialog();
        // The success dialog shows remind from getUserEditSkill.do, and dismissing it finishes the
        // form.
        assertEquals("Reviewed", ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        success.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editsTheSavedSkillOfTheSession() throws Exception {
        // The id and modification extras switch the form to editing: the title changes and the
        // attribute request carries the session.
        SkillInfoActivity activity = open(new Intent().putExtra("id", "5").putExtra("modification", "modification"));
        assertEquals("修改技能", activity.mTvHeaderTitle.getText().toString());
        assertEquals("s1", server.form("getUserEditSkill.do").get("sessionid"));
        ((TextView) activity.mLlDetails.getChildAt(3)).setText(","); // stripped to "", it drops no other field
        activity.findViewById(R.id.tv_form_publish).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublishSuccessDialog);
        // The edited skill's id goes out with the save, alongside the category.
        assertEquals("5", server.form("saveSkill.do").get("id"));
        assertEquals("7", server.form("saveSkill.do").get("categoryid"));
    }

    @Test
    public void voiceNeedsPermissionsAndASessionAndDropsShortTakes() throws Exception {
        SkillInfoActivity activity = open(new Intent());
        activity.findViewById(R.id.tv_skill_voice).performClick();
        // Without grants the voice tap requests the three permissions instead of opening the
        // dialog.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // One denial (-1) opens no dialog; an array of three zeros means every permission granted,
        // and the dialog opens.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, -1, 0});
        assertFalse(ShadowDialog.getLatestDialog() instanceof VoiceRecordDialog);
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[3]);

        // A one-second take is too short: the dialog stays open with its hint back to the idle
        // text.
        VoiceRecordDialog dialog = record(1);
        assertTrue(dialog.isShowing());
        assertEquals("按住 说话", hint(dialog));
        File saved = new File(new VoiceRecorder().getRecordPath()); // a brief tap keeps the saved take
        new FileOutputStream(saved).close();
        View press = dialog.findViewById(R.id.iv_record_press_voice);
        long now = SystemClock.uptimeMillis();
        // A press and release with no long press in between records nothing, and the existing file
        // survives.
        press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(saved.exists());
        // Closing the dialog after the dropped take uploads nothing.
        dialog.findViewById(R.id.iv_record_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.count("uploadmp3.do"));

        // With no session, uploadAudio never calls back and opens the login web page instead.
        MainApp.getInstance().setSessionId(null);
        new SkillPublisher(activity).uploadAudio(new File(new VoiceRecorder().getRecordPath()), url -> fail());
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/login.html", shadowOf(activity).getNextStartedActivity().getStringExtra("startUrl"));
    }
}

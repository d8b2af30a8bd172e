/*
 * A press-and-hold voice recording dialog, pinned to the bottom of the screen at full width. A
 * long press on the record button gives the VoiceRecorder a tick listener and starts it. Touch
 * events then watch for the 60 second cap and for release; both end in finishRecord, which stops
 * the recorder. finishRecord then either deletes the temp take and closes, or moves the take over
 * the saved file. setRecorder must run before any press, because nothing else assigns recorder.
 * recordSeconds follows the ticks, and savedSeconds holds the count from before the latest take.
 */
package cn.norrador.app.publish.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norrador.app.R;
import cn.norrador.app.publish.VoiceRecorder;
import cn.norrador.app.util.LogUtil;

import java.io.File;

/**
 *  按住说话录制声音的Dialog
 */
public class VoiceRecordDialog extends AlertDialog implements View.OnClickListener, View.OnLongClickListener,View.OnTouchListener {
    /**
     * Seconds reached by the current take, updated from tick callbacks; show() and setRecorder()
     * reset it to 0.
     */
    private int recordSeconds;
    private Context context;
    private TextView tvRecordHint;
    private VoiceRecorder recorder;
    /**
     * Count kept from before a new take starts; finishRecord restores it into recordSeconds on its
     * short-take branch.
     */
    private int savedSeconds=0;
    /** Time of the last ACTION_DOWN on the record button, read on its ACTION_UP. */
    private long downTime=0;
    public VoiceRecordDialog(@NonNull Context context) {
        this(context, R.style.dialog_voice_record);
    }

    protected VoiceRecordDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        View   contentView = View.inflate(context, R.layout.dialog_voice_reord, null);
        setView(contentView);
        setCanceledOnTouchOutside(false);
        tvRecordHint = contentView.findViewById(R.id.tv_record_press_voice);
        View recordPressView = contentView.findViewById(R.id.iv_record_press_voice);
        recordPressView.setOnLongClickListener(this);
        // Both listeners sit on the same view. onTouch returns false, so the view still handles
        // the events itself and can fire onLongClick.
        recordPressView.setOnTouchListener(this);
        View recordCloseView=contentView.findViewById(R.id.iv_record_close);
        recordCloseView.setOnClickListener(this);
    }
    @Override
    public void show() {
        super.show();
        //设置录制秒数
        recordSeconds=0;
        //设置显示位置
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        //获取LayoutParams实例
        WindowManager.LayoutParams layoutParams =window.getAttributes();
        //获取屏幕宽、高用
        int width =window.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.width=width;
        window.setAttributes(layoutParams);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId()==R.id.iv_record_press_voice) {
            tvRecordHint.setText(context.getResources().getString(R.string.publish_normal_record));
            // The cast inside onTick requires the dialog's context to be an Activity. Each tick is
            // posted to its UI thread before the hint text and recordSeconds are changed.
            recorder.setTickListener(new VoiceRecorder.RecordTickListener() {
                @Override
                public void onTick(int seconds) {
                    ((Activity) context).runOnUiThread(() -> {
                     tvRecordHint.setText("已录至 "+seconds+" s");
                    recordSeconds=seconds;
                    });
                }
            });
            //录制秒数不为0时，在此处保存
            if (recordSeconds!=0){
                this.savedSeconds=recordSeconds;
            }
            recorder.startRecording();
            return true;
        }
         return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (v.getId()==R.id.iv_record_press_voice){
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downTime=System.currentTimeMillis();
                    //按下时同样检查是否已录满60秒
                case MotionEvent.ACTION_MOVE:
                    // ACTION_DOWN falls through to here after stamping downTime. Below 60 seconds
                    // the event is left unconsumed.
                    if (recordSeconds<60){
                       return false;
                    }else
                    {
                        // With 60L as downTime, the elapsed time in finishRecord is the whole
                        // clock value, far above the long-press timeout, so the take is always
                        // finished here.
                        finishRecord(60L);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Uses the stamp from ACTION_DOWN. A release sooner than the long-press
                    // timeout, when no take started, only logs.
                    finishRecord(downTime);
                    break;
                default:
                    return false;
            }
        }
         return false;
    }

    /**
     * Acts only if the press outlasted the long-press timeout, so a take was started. Over 2
     * seconds the temp file is deleted and the dialog closes. At 2 seconds or less the temp file
     * replaces the saved record file and the count goes back to savedSeconds.
     */
    private void finishRecord(long downTime) {
        if (System.currentTimeMillis()-downTime>ViewConfiguration.getLongPressTimeout()){
            recorder.stopRecording();
            tvRecordHint.setText(context.getResources().getString(R.string.publish_press_record));
            File tempVoice=new File(recorder.getTempRecordPath());
            if (recordSeconds>2){
                if (tempVoice.exists()){
                    tempVoice.delete();
                }
                this.dismiss();
            }else {
                File savedVoice=new File(recorder.getRecordPath());
                if (savedVoice.exists()){
                    savedVoice.delete();
                }
                if (tempVoice.exists()){
                    tempVoice.renameTo(savedVoice);
                }
                LogUtil.log("close", ""+recorder.getRecordPath());
                recordSeconds=savedSeconds;
                savedSeconds=0;
            }
        }else {
            LogUtil.log("up", "onTouch: record fail");
       }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_record_close) {
            dismiss();
        }
    }

    public void setRecorder(VoiceRecorder recorder) {
        // A null argument is replaced by a new VoiceRecorder, so the field is never null after
        // this call.
        if (recorder==null){
              recorder=new VoiceRecorder();
        }
        this.recordSeconds = 0;
        this.savedSeconds=0;
        this.recorder = recorder;
    }

    public int getRecordSeconds() {
        return recordSeconds;
    }
}

/*
 * Records voice from the microphone to a fixed AMR file in the app's external music folder, and
 * plays audio files back; each job uses one reusable Android media object. Starting a recording
 * also starts a one-second Timer that counts elapsed seconds and reports them to the TickListener.
 * stopRecording releases the recorder, cancels the timer and resets the count. Each recording
 * session builds a fresh MediaRecorder, which first renames any earlier recording to the temp
 * path, so the previous take survives one more session. Playback either prepares and starts
 * synchronously, or prepares asynchronously and only reports readiness.
 */
package cn.norrador.app.publish;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import cn.norrador.app.MainApp;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioManager {

    private Recorder recorder = new Recorder();
    private Player player = new Player();
    /**
     * Created on the first recording start and discarded on stop, so a cancelled Timer, which
     * cannot be rescheduled, is never reused.
     */
    private Timer timer;
    private TickListener tickListener;
    /**
     * Seconds elapsed in the current recording, written from the Timer's background thread.
     */
    private int times = 0;
    private String audioPath;

    /**
     * A second call while already recording is ignored by the recorder.
     */
    public void startRecording() {
        recorder.start();
    }

    /**
     * The timer is cancelled and the count reset only if a timer was started.
     */
    public void stopRecording() {
        recorder.stop();
        if (timer != null) {
            timer.cancel();
            timer = null;
            times = 0;
        }
    }

    /**
     * Null or empty paths are ignored.
     */
    public void playAudio(String audioPath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (audioPath == null || audioPath.isEmpty()) {
            return;
        }
        player.play(audioPath, onCompletionListener);
    }

    public void stopPlayback() {
        player.stop();
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public String getRecordPath() {
        return recorder.getRecordPath();
    }

    public String getTempRecordPath() {
        return recorder.getTempRecordPath();
    }

    public int preparePlayer(String path, MediaPlayer.OnPreparedListener preparedListener) {
        return player.preparePlayback(path, preparedListener);

    }

    public interface TickListener {
        void onTick(int tick);
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * The first tick runs immediately (delay 0), so the listener gets 1 at start, 2 after one
     * second, and so on. It is called on the Timer's thread. tickListener must be set beforehand
     * because it is not null-checked here.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                times += 1;
                tickListener.onTick(times);
            }
        }, 0, 1000);
    }

    public void setFilePath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getFilePath() {
        return this.audioPath;
    }

    class Player {
        private MediaPlayer mediaPlayer;

        /**
         * prepare() blocks the calling thread until the file is ready. An IOException leaves the
         * player reset and not started, and the completion listener is only attached once start
         * has run.
         */
        public void play(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
            resetPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.setOnCompletionListener(onCompletionListener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * A reused player must be reset to its idle state before setDataSource is allowed, and the
         * stream type is reapplied each time.
         */
        private void resetPlayer() {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        }

        /**
         * Returns 0 on every path. Readiness is reported only through preparedListener, and
         * nothing here starts playback.
         */
        public int preparePlayback(String path, MediaPlayer.OnPreparedListener preparedListener) {
            try {
                resetPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(preparedListener);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Releasing rather than resetting means the next play or preparePlayback builds a new
         * MediaPlayer.
         */
        public void stop() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        public boolean isPlaying() {
            return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
        }
    }

    class Recorder {
        private MediaRecorder mediaRecorder;
        private boolean recording = false;

        /**
         * Returns -1 if already recording, 1 when started, and 0 when prepare failed with an
         * IOException. In that last case the recorder is released so the next start configures a
         * fresh one.
         */
        private int startRecording() {
            if (recording) return -1;
            // A recorder only exists between a start and the following release, so each session
            // runs prepareRecorder and its file rename.
            if (mediaRecorder == null) {
                prepareRecorder();
            }
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                    // This stops only the recorder. The tick timer and the recording flag are left
                    // for stopRecording to clear.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        mediaRecorder.stop();
                    }
                });
                recording = true;
                startTimer();
                return 1;
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return 0;
            }
        }

        private void prepareRecorder() {
            mediaRecorder = new MediaRecorder();

            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 必选

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default
            // THREE_GPP(3gp格式，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB)

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 设置音频编码方式

            File recordFile = new File(getRecordPath());
            if (recordFile.exists()) {
                // 把已有的录音文件改名为临时文件
                recordFile.renameTo(new File(getTempRecordPath()));
            }
            mediaRecorder.setOutputFile(getRecordPath());//设置文件路径
        }

        /**
         * A fixed name, so every recording writes the same file once the earlier one has been
         * renamed aside.
         */
        public String getRecordPath() {
            return getStorageDir() + "/midingVoice.amr";
        }

        public String getTempRecordPath() {
            return getStorageDir() + "/midingVoiceTemp.amr";
        }

        private String getStorageDir() {
            return MainApp.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        }

        private void releaseRecorder() {
            if (mediaRecorder != null) {
                // Cleared first, so startRecording accepts a new session even if the stop below
                // throws.
                recording = false;
                // clear recorder configuration
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                // stop recorder; it throws when nothing was recorded yet (stopped right after start).
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // release the recorder object
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }

        public void stop() {
            releaseRecorder();
        }

        public void start() {
            startRecording();
        }

    }
}

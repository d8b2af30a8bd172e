package cn.norrador.app.publish;

/**
 * The recorder of VoiceRecordDialog: AudioManager's recorder, with its tick listener under the
 * name the dialog uses.
 */
public class VoiceRecorder extends AudioManager {

    public interface RecordTickListener extends TickListener {
    }
}

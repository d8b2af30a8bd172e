/*
 * Opens the system content picker, filtered by MIME type, and turns its answer into Media entries
 * for temp copies. onCreate starts the picker only on a fresh start, so a recreated activity waits
 * for the pending result instead of opening a second picker. onActivityResult gathers the returned
 * Uris and copies each one with CameraCaptureActivity.copy under the size limit. Images are kept
 * up to the count limit, and the first video whose first frame can be saved replaces them all and
 * ends the loop.
 */
package cn.norrador.app.camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dmcbig.mediapicker.entity.Media;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images or one video with the system's file picker ("select_mode" 100 images, 102 videos,
 * else both; at most "max_select_count" files of at most "max_select_size" bytes each). The files
 * are copied into temp storage. Images return 2001 with "select_result" = their Media; a video
 * returns 2002 with "select_result" = [the video, its first frame]. Nothing usable:
 * RESULT_CANCELED.
 */
public class PickerActivity extends Activity {
    public static final int RESULT_IMAGES = 2001;
    public static final int RESULT_VIDEO = 2002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // 101 is the default; any mode other than 100 or 102 offers both images and videos.
            int mode = getIntent().getIntExtra("select_mode", 101);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mode == 100 ? new String[]{"image/*"}
                    : mode == 102 ? new String[]{"video/*"} : new String[]{"image/*", "video/*"});
            // Multiple selection is offered only when more than one file may be chosen, and
            // onActivityResult still caps the images at the count.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max_select_count", 1) > 1);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Pickers that allow multiple selection return ClipData. A single pick may set only
            // getData(), which is read only when there is no ClipData.
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (clip == null && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        long maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        int maxCount = getIntent().getIntExtra("max_select_count", 1);
        ArrayList<Media> selected = new ArrayList<>();
        int result = RESULT_CANCELED;
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            if (type == null) {
                // When the resolver reports no type, the path's extension decides. A type that is
                // still unknown is handled as an image.
                type = URLConnection.guessContentTypeFromName(uri.getPath());
            }
            boolean video = type != null && type.startsWith("video/");
            // Videos get an .mp4 name and everything else a .jpg name, whatever the source format.
            String path = tempPath(video ? ".mp4" : ".jpg");
            // Files above maxSize, or ones that fail to copy, are skipped; copy deletes what it
            // wrote.
            if (!CameraCaptureActivity.copy(this, uri, path, maxSize)) {
                continue;
            }
            String frame = video ? tempPath(".jpg") : null;
            // A video whose frame cannot be saved is neither returned nor added as an image,
            // because the else branch requires !video.
            if (video && CameraCaptureActivity.saveFrame(path, frame)) {
                // Images collected earlier are dropped, so a video result is always exactly
                // [video, frame].
                selected.clear();
                selected.add(new Media(path));
                selected.add(new Media(frame));
                result = RESULT_VIDEO;
                break;
            } else if (!video && selected.size() < maxCount) {
                selected.add(new Media(path));
                result = RESULT_IMAGES;
            }
        }
        // The list is attached even on RESULT_CANCELED, and in that case it is empty.
        setResult(result, new Intent().putParcelableArrayListExtra("select_result", selected));
        finish();
    }

    private String tempPath(String extension) {
        // A new UUID name for each file keeps copies in the temp folder from overwriting one
        // another.
        return StorageUtil.getWritePath(this, StringUtil.get36UUID() + extension, StorageType.TYPE_TEMP);
    }
}

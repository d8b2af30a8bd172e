package cn.norrador.app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or records a video with the device's camera app (the user picks which). A photo
 * is saved as a JPEG at coverPath and returns result 1001; a video is copied to videoPath, with
 * its first frame as a JPEG at imagePath, and returns 1002. Cancelled or failed: RESULT_CANCELED.
 */
public class CameraCaptureActivity extends Activity {
    public static final int RESULT_PHOTO = 1001;
    public static final int RESULT_VIDEO = 1002;

    public static void start(Activity activity, String videoPath, String imagePath, String coverPath, int requestCode) {
        Intent intent = new Intent(activity, CameraCaptureActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("coverPath", coverPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // The camera apps refuse an app that declares CAMERA without holding it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            finish();
        }
    }

    private void capture() {
        Intent chooser = Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_VIDEO_CAPTURE)});
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int result = RESULT_CANCELED;
        if (resultCode == RESULT_OK && data != null) {
            // Without EXTRA_OUTPUT a camera app returns the photo as the "data" bitmap and a video
            // as a content Uri.
            Bitmap photo = data.getParcelableExtra("data");
            String videoPath = getIntent().getStringExtra("videoPath");
            if (photo != null) {
                result = saveJpeg(photo, getIntent().getStringExtra("coverPath")) ? RESULT_PHOTO : result;
            } else if (data.getData() != null && copy(this, data.getData(), videoPath, Long.MAX_VALUE)
                    && saveFrame(videoPath, getIntent().getStringExtra("imagePath"))) {
                result = RESULT_VIDEO;
            }
        }
        setResult(result);
        finish();
    }

    /** Copies uri's content to path; false (and nothing kept) on failure or above limit bytes. */
    static boolean copy(Context context, Uri uri, String path, long limit) {
        long total = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0 && total <= limit; ) {
                total += n;
                out.write(buffer, 0, n);
            }
            if (total <= limit) {
                return true;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        new File(path).delete();
        return false;
    }

    /** Saves the video's first frame as a JPEG at imagePath. */
    static boolean saveFrame(String videoPath, String imagePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            return frame != null && saveJpeg(frame, imagePath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Base for the input-panel pick actions. onClick opens the system content picker for one MIME
 * type, and onActivityResult copies the picked item into the app's cache directory. The copy goes
 * to the subclass's createMessage, and the message it returns is sent. The request code comes from
 * makeRequestCode, and onActivityResult expects the low-byte code back as REQUEST_PICK, which is
 * how InputPanel delivers it.
 */
package cn.norrador.app.chat.module.input.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input-panel action that picks content of one MIME type and sends a copy of it as a message.
 */
abstract class PickAction extends BaseAction {
    private static final int REQUEST_PICK = 1;
    private final String mimeType;

    PickAction(int titleId, String mimeType) {
        super(titleId);
        this.mimeType = mimeType;
    }

    protected abstract IMMessage createMessage(File file);

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(intent, makeRequestCode(REQUEST_PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and results without a Uri are dropped silently.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            sendMessage(createMessage(copyToCache(data.getData())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        // The name is the last part of the Uri's last segment: "primary:Download/a.pdf" becomes
        // "a.pdf". A later pick with the same name overwrites the earlier copy.
        File file = new File(getActivity().getCacheDir(), new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. Throwing FileNotFoundException here lets
            // onActivityResult's IOException handler drop the pick.
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}

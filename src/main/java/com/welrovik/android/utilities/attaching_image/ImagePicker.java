package com.welrovik.android.utilities.attaching_image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.utilities.Objects;

import java.io.File;
import java.util.Random;

/**
 * <p>Defines a util which helps acquiring the image from device gallery.</p>
 *
 */
public class ImagePicker implements ActivityResultHandler {

    /**
     * A generator used for {@link ImagePicker#requestCode random request code} generation.
     */
    private static final Random RANDOM = new Random();

    /**
     * The request code, which is used for
     * {@link Activity#startActivityForResult(Intent, int) starting activity calls} and
     * {@link ActivityResultHandler#onActivityResult(int, int, Intent) activity result handling}.
     */
    private final int requestCode;

    private final Activity context;

    private final ImageListener listener;

    public ImagePicker(@NonNull Activity activity, @NonNull ImageListener listener) {
        // 0 to 65534, so the code fits in 16 bits; results are matched on it.
        this.requestCode = RANDOM.nextInt(0xFFFF);
        this.context = Objects.requireNonNull(activity);
        this.listener = Objects.requireNonNull(listener);
    }

    /**
     * Starts expected activity, sending
     * {@link Activity#startActivityForResult(Intent, int) request}.
     *
     * @return whether launch was successful
     */
    public boolean startActivityForResult() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // Always reports success; this method has no failure path.
        context.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK) {
            return;
        }

        // A result without a URI yields no file, and nothing is delivered.
        File file = resolveFile(data.getData());
        if (file == null) {
            return;
        }

        listener.onImageChosen(file);
    }

    /**
     * Maps a content URI to a File; null whenever no path can be found.
     */
    @Nullable
    private File resolveFile(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }

        WelrovikLog.d("Resolving URI=\"%s\".", uri.toString());

        // The DATA column holds the file system path of the gallery entry.
        String[] columns = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        // No cursor means the provider could not be reached.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor means the URI matched no row.
            if (!cursor.moveToFirst()) {
                return null;
            }

            String filePath = cursor.getString(cursor.getColumnIndex(columns[0]));
            if (filePath == null) {
                WelrovikLog.w("Content provider returned null for file path.");
                return null;
            }

            return new File(filePath);
        } finally {
            cursor.close();
        }
    }

}

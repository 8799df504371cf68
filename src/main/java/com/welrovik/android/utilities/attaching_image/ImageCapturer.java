/*
 * Launches the camera app to take a photo into a freshly created JPEG in the public pictures
 * directory, then hands that file to an ImageListener. startActivityForResult must run first: it
 * creates the target file and stores it in the field that onActivityResult later checks. The host
 * activity has to forward its results to onActivityResult, which ignores other request codes,
 * non-OK results and files that no longer exist.
 */
package com.welrovik.android.utilities.attaching_image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.welrovik.android.utilities.Objects;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ImageCapturer implements ActivityResultHandler {

    private static final String FILE_PREFIX = "welrovik_";

    private static final Random RANDOM = new Random();

    private final Activity activity;

    private final ImageListener listener;

    private final int requestCode;

    private File file;

    public ImageCapturer(@NonNull Activity activity, @NonNull ImageListener listener) {
        // Picks a code from 0 to 65534, within the 16 bits that request codes may use.
        this.requestCode = RANDOM.nextInt(0xFFFF);

        this.activity = Objects.requireNonNull(activity);
        this.listener = Objects.requireNonNull(listener);
    }

    public boolean startActivityForResult() {
        file = getFile();
        if (file == null) {
            return false;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes into the file created earlier; exists() drops results where that file
        // is gone.
        if (this.requestCode != requestCode || resultCode != Activity.RESULT_OK || !file.exists()) {
            return;
        }

        listener.onImageChosen(file);
    }

    private static File getFile() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            // createTempFile picks a unique name of the form welrovik_<random>.jpg and creates the
            // file.
            return File.createTempFile(FILE_PREFIX, ".jpg", directory);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}

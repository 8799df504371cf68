/*
 * Lets the user pick an image from the gallery or capture one with the camera, then passes the
 * result to this activity as the ImageListener. pickImage offers both choices in a dialog, or goes
 * straight to the picker on a device without a camera. Each successful start stores its helper as
 * activityResultHandler, and onActivityResult forwards results to that helper.
 */
package com.welrovik.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager

import com.welrovik.android.fragments.ProfileEditorFragment
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.utilities.attaching_image.ActivityResultHandler
import com.welrovik.android.utilities.attaching_image.ImageCapturer
import com.welrovik.android.utilities.attaching_image.ImageListener
import com.welrovik.android.utilities.attaching_image.ImagePicker

/**
 * An activity that picks or captures an image when asked, and hands the file to onImageChosen.
 */
abstract class ImagePickingActivity : BaseActivity(), ProfileEditorFragment.ImagePickingHandler, ImageListener {

    /**
     * The helper from the last start that succeeded. A failed start leaves the previous helper in
     * place.
     */
    private var activityResultHandler: ActivityResultHandler? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activityResultHandler != null) {
            // Every result is passed to the current helper, whatever its request code, before the
            // base class sees it.
            activityResultHandler!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onImageCaptureClick() {
        val imageCapturer = ImageCapturer(this, this)

        // A false return means nothing could be started, so the helper is not kept and a toast is
        // shown instead.
        if (!imageCapturer.startActivityForResult()) {
            Toasts.showActionFailedToast(this)
        } else {
            activityResultHandler = imageCapturer
        }
    }

    private fun onImagePickClick() {
        val imagePicker = ImagePicker(this, this)

        if (!imagePicker.startActivityForResult()) {
            Toasts.showActionFailedToast(this)
        } else {
            activityResultHandler = imagePicker
        }
    }

    override fun pickImage() {
        // Without a camera there is nothing to choose, so the dialog is skipped.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            onImagePickClick()
        } else {
            val optionsListener = DialogInterface.OnClickListener { dialog, which ->
                val options = resources.getStringArray(R.array.image_attachment_dialog_options)
                // The dialog shows R.array.postImage, but the tapped index is looked up in
                // image_attachment_dialog_options. Both arrays must list the same options in the
                // same order. If the matched text equals neither option string, the tap does
                // nothing.
                val option = options[which]
                if (option == getString(R.string.image_attachment_dialog_option_pick)) {
                    onImagePickClick()
                } else if (option == getString(R.string.image_attachment_dialog_option_capture)) {
                    onImageCaptureClick()
                }
            }

            val attachImageDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.image_attachment_dialog_title)
                    .setIcon(R.drawable.ic_send)
                    .setItems(R.array.postImage, optionsListener)
                    .create()

            attachImageDialog.show()
        }
    }
}

package com.welrovik.android

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.welrovik.android.fragments.ProfileEditorFragment
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.utilities.attaching_image.ActivityResultHandler
import com.welrovik.android.utilities.attaching_image.ImageCapturer
import com.welrovik.android.utilities.attaching_image.ImageListener
import com.welrovik.android.utilities.attaching_image.ImagePicker

import java.io.File

/**
 * Hosts the profile editor and picks or captures the photos it asks for.
 */
class ProfileEditorActivity : BaseActivity(), ProfileEditorFragment.ImagePickingHandler, ImageListener {

    /**
     * The picker or capturer that was started last; it gets the activity results.
     */
    private var activityResultHandler: ActivityResultHandler? = null

    private val userId: Long by lazy {
        intent.getLongExtra(EXTRA_USER_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(ProfileEditorFragment.createInstance(this, userId))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultHandler?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun pickImage() {
        // Without a camera the gallery picker opens directly.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            onImagePickClick()
        } else {
            val optionsListener = DialogInterface.OnClickListener { dialog, which ->
                val option = resources.getStringArray(R.array.image_attachment_dialog_options)[which]
                if (option == getString(R.string.image_attachment_dialog_option_pick)) {
                    onImagePickClick()
                } else if (option == getString(R.string.image_attachment_dialog_option_capture)) {
                    onImageCaptureClick()
                }
            }

            AlertDialog.Builder(this)
                    .setTitle(R.string.image_attachment_dialog_title)
                    .setItems(R.array.postImage, optionsListener)
                    .show()
        }
    }

    override fun onImageChosen(file: File) {
        (findContentFragment() as ProfileEditorFragment).setImagePicked(file)
    }

    private fun onImagePickClick() {
        val imagePicker = ImagePicker(this, this)

        if (!imagePicker.startActivityForResult()) {
            Toasts.showActionFailedToast(this)
        } else {
            activityResultHandler = imagePicker
        }
    }

    private fun onImageCaptureClick() {
        val imageCapturer = ImageCapturer(this, this)

        if (!imageCapturer.startActivityForResult()) {
            Toasts.showActionFailedToast(this)
        } else {
            activityResultHandler = imageCapturer
        }
    }

    companion object {

        private val EXTRA_USER_ID = "user_id"

        fun start(activity: Activity, userId: Long) {
            val intent = Intent(activity, ProfileEditorActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }
}

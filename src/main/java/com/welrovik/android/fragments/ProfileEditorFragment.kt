/*
 * Lets a user edit their profile's name, about text and six photo slots, then send all of it to
 * the web service. A loader fetches the user once, and the results are copied into fields that
 * survive recreation through the saved-instance Bundle. Text watchers and image callbacks update
 * those fields, and rebindContentView pushes the fields back into the views. A photo change must
 * start with a tap on a slot, which records lastPosition and asks the hosting activity to pick an
 * image. The activity then calls setImagePicked or setImageUrl, which write into that recorded
 * slot.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.welrovik.android.WelrovikLog
import com.welrovik.android.R
import com.welrovik.android.loaders.UserLoader
import com.welrovik.android.models.User
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.Objects
import com.welrovik.android.utilities.ServiceError
import com.welrovik.android.utilities.SimpleTextWatcher
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.utilities.Urls
import com.welrovik.android.webservice.MultipartFormRequestListener
import com.welrovik.android.webservice.response_listeners.UpdateProfileResponseListener
import java.io.File
import java.io.IOException

class ProfileEditorFragment : BaseFragment(), LoaderManager.LoaderCallbacks<User>
{
	/**
	 * The hosting activity must implement this: imagePickingHandler casts the activity with "as",
	 * so a non-implementing activity throws ClassCastException on the first slot tap.
	 */
	interface ImagePickingHandler
	{
		fun pickImage()
	}

	companion object
	{
		// With false, createContentView disables the name field, yet the loaded name is still sent
		// by save.
		private val ENABLE_EDITING_NAME = false
		// Must match the six photo_0..photo_5 views wired by hand in createContentView and
		// bindContentView; changing it means editing both.
		private val NUM_PHOTOS = 6

		private val ARGUMENT_USER_ID = "user_id"

		// Bundle keys written in onSaveInstanceState and read back in onCreate.
		private val STATE_LOADED = "loaded"
		private val STATE_NAME = "name"
		private val STATE_ABOUT = "about"
		private val STATE_PHOTOS = "photos"

		private val LOADER_USER = 1

		// The user id goes into the arguments Bundle so it survives fragment recreation; both
		// userId and onCreateLoader read it back, falling back to -1 when absent.
		fun createInstance(context: Context, userId: Long): ProfileEditorFragment
		{
			val args = Bundle()
			args.putLong(ProfileEditorFragment.ARGUMENT_USER_ID, userId)
			return ProfileEditorFragment.createInstance(context, args)
		}

		// Fragment.instantiate builds the fragment through its no-argument constructor and
		// attaches the arguments.
		private fun createInstance(context: Context, arguments: Bundle): ProfileEditorFragment
		{
			return Fragment.instantiate(context,
					ProfileEditorFragment::class.java.name,
					arguments) as ProfileEditorFragment
		}
	}

	private val webService by lazy { mainApplication.webService }
	private val imageLoader by lazy { mainApplication.imageLoader }
	private val imagePickingHandler by lazy { activity as ProfileEditorFragment.ImagePickingHandler }
	/**
	 * Once true, onDataLoaded ignores further loader deliveries, so a redelivered user after
	 * recreation does not overwrite edits restored from saved state.
	 */
	private var loaded = false
	private var name: String? = null
	private var about: String? = null
	/**
	 * Index i matches view photo_i; a null entry makes NetworkImageView show the placeholder set
	 * in createContentView.
	 */
	private var photos = arrayOfNulls<String>(ProfileEditorFragment.NUM_PHOTOS)
	/**
	 * Stays -1 until a slot is tapped; setImageUrl and setImagePicked index photos with it, so
	 * they need a prior tap.
	 */
	private var lastPosition = -1
	private val userId by lazy { Bundles.getLong(arguments, ProfileEditorFragment.ARGUMENT_USER_ID, -1L) }

	override fun initializeLoaders()
	{
		loaderManager.initLoader(ProfileEditorFragment.LOADER_USER, arguments, this)
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		setHasOptionsMenu(true)

		// Restores loaded together with the edited values, so the loader result that arrives
		// afterwards leaves them untouched.
		if (savedInstanceState != null)
		{
			loaded = savedInstanceState.getBoolean(ProfileEditorFragment.STATE_LOADED)

			name = savedInstanceState.getString(ProfileEditorFragment.STATE_NAME)

			about = savedInstanceState.getString(ProfileEditorFragment.STATE_ABOUT)

			photos = savedInstanceState.getStringArray(ProfileEditorFragment.STATE_PHOTOS)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
	{
		super.onCreateOptionsMenu(menu, inflater)

		inflater.inflate(R.menu.profile_editor, menu)
	}

	override fun onSaveInstanceState(outState: Bundle)
	{
		super.onSaveInstanceState(outState)

		outState.putBoolean(ProfileEditorFragment.STATE_LOADED, loaded)
		outState.putString(ProfileEditorFragment.STATE_NAME, name)
		outState.putString(ProfileEditorFragment.STATE_ABOUT, about)
		outState.putStringArray(ProfileEditorFragment.STATE_PHOTOS, photos)
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
	}

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View
	{
		val view = inflater.inflate(R.layout.fragment_profile_editor, container, false)

		(view.findViewById<View>(R.id.photo_0).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)
		(view.findViewById<View>(R.id.photo_1).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)
		(view.findViewById<View>(R.id.photo_2).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)
		(view.findViewById<View>(R.id.photo_3).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)
		(view.findViewById<View>(R.id.photo_4).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)
		(view.findViewById<View>(R.id.photo_5).findViewById(R.id.image) as NetworkImageView).setDefaultImageResId(R.drawable.photo_placeholder)

		view.findViewById<View>(R.id.photo_0).setOnClickListener(ImageClickListener(0))
		view.findViewById<View>(R.id.photo_1).setOnClickListener(ImageClickListener(1))
		view.findViewById<View>(R.id.photo_2).setOnClickListener(ImageClickListener(2))
		view.findViewById<View>(R.id.photo_3).setOnClickListener(ImageClickListener(3))
		view.findViewById<View>(R.id.photo_4).setOnClickListener(ImageClickListener(4))
		view.findViewById<View>(R.id.photo_5).setOnClickListener(ImageClickListener(5))

		// Setting text in bindContentView fires these watchers too; their equality checks make
		// that a no-op when the text is unchanged.
		view.findViewById<View>(R.id.inputName).isEnabled = ProfileEditorFragment.ENABLE_EDITING_NAME
		(view.findViewById(R.id.inputName) as TextView).addTextChangedListener(NameTextWatcher())
		(view.findViewById(R.id.inputAbout) as TextView).addTextChangedListener(AboutTextWatcher())

		return view
	}

	/**
	 * Copies the current fields into the views; it runs through rebindContentView after loading
	 * and after every photo change.
	 */
	override fun bindContentView(view: View)
	{
		(view.findViewById(R.id.inputName) as TextView).text = name

		(view.findViewById(R.id.inputAbout) as TextView).text = about

		(view.findViewById<View>(R.id.photo_0).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[0], imageLoader)
		(view.findViewById<View>(R.id.photo_1).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[1], imageLoader)
		(view.findViewById<View>(R.id.photo_2).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[2], imageLoader)
		(view.findViewById<View>(R.id.photo_3).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[3], imageLoader)
		(view.findViewById<View>(R.id.photo_4).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[4], imageLoader)
		(view.findViewById<View>(R.id.photo_5).findViewById(R.id.image) as NetworkImageView).setImageUrl(photos[5], imageLoader)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean
	{
		return when (item.itemId)
		{
			R.id.action_done ->
			{
				save()
				true
			}
			else             -> super.onOptionsItemSelected(item)
		}
	}

	override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<User>?
	{
		return when (id)
		{
			ProfileEditorFragment.LOADER_USER -> UserLoader(activity,
					Bundles.getLong(arguments, ProfileEditorFragment.ARGUMENT_USER_ID, -1L))
			else                              -> null
		}
	}

	/**
	 * A null user switches to the error state; otherwise the fields are filled, the views rebound,
	 * and only then is the content marked ready.
	 */
	override fun onLoadFinished(loader: Loader<User>, data: User?)
	{
		when (loader.id)
		{
			ProfileEditorFragment.LOADER_USER ->
			{
				if (data == null)
				{
					setContentState(ContentState.ERROR)
					return
				}

				onDataLoaded(data)

				rebindContentView()
				setContentState(ContentState.READY)
			}
		}
	}

	override fun onLoaderReset(loader: Loader<User>)
	{

	}

	/**
	 * Clears every slot, then puts the profile picture URL in slot 0 and copies at most NUM_PHOTOS
	 * images from index 0. With 3 images, slots 0..2 take images[0..2] and slots 3..5 stay null;
	 * with 0 images slot 0 keeps the profile picture URL; with 8 images only the first six are
	 * used.
	 */
	private fun onDataLoaded(data: User)
	{
		if (loaded)
		{ return }

		loaded = true

		for (i in 0..ProfileEditorFragment.NUM_PHOTOS - 1)
		{
			photos[i] = null
		}

		name = data.name

		about = data.about

		photos[0] = Urls.getProfilePictureUrl(activity, data.id)

		val numPhotos = Math.min(data.images.size, ProfileEditorFragment.NUM_PHOTOS)

		for (i in 0..numPhotos - 1)
		{
			photos[i] = data.images[i]
		}
	}

	/**
	 * Reached from UploadListener.onResult or from the host activity; the URL replaces whatever
	 * the last tapped slot held.
	 */
	fun setImageUrl(url: String?)
	{
		photos[lastPosition] = url
		rebindContentView()
	}

	/**
	 * A null file empties the tapped slot; a missing file is only logged and leaves the slot as it
	 * was. Otherwise a horizontal progress dialog is prepared but not shown, because
	 * UploadListener shows it on the first progress callback.
	 */
	fun setImagePicked(file: File?)
	{
		if (file == null)
		{
			photos[lastPosition] = null

			rebindContentView()

			return
		}

		if (!file.exists())
		{
			WelrovikLog.i("Invalid file. Does not exist: " + file.absolutePath)
			return
		}

		WelrovikLog.i("File exists: " + file.absolutePath)

		val dialog = android.app.ProgressDialog(activity)
		dialog.setTitle(R.string.dialog_message_performing_action)
		dialog.isIndeterminate = false
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
		dialog.setProgress(0)

		// Asks the images service for an upload URL and uploads there, as the comments' photo
		// path does; the answer's URL goes into the tapped slot.
		webService.uploadPhoto(activity, lastPosition, file, UploadListener(dialog))
	}

	/**
	 * Sends the fields as they stand, null photo slots included; the listener closes the dialog on
	 * every outcome.
	 */
	private fun save()
	{
		val activity = activity

		val dialog = Dialogs.showPerformingActionDialog(activity)

		webService.updateProfile(userId,
				name,
				about,
				photos,
				this@ProfileEditorFragment,
				ProfileEditorFragment.CustomResponseListener(activity, dialog))
	}

	/**
	 * Nested without inner, so it holds only the activity and dialog passed in. Each outcome
	 * dismisses the dialog first; only success finishes the activity, while failures leave the
	 * editor open behind an error dialog.
	 */
	private class CustomResponseListener : UpdateProfileResponseListener
	{
		private val activity: Activity
		private val dialog: Dialog

		constructor(activity: Activity, dialog: Dialog)
		{
			this.activity = activity
			this.dialog = dialog
		}

		override fun onSuccess()
		{
			onFinished()
			activity.finish()
		}

		override fun onServiceError(error: Int, message: String?)
		{
			onFinished()
			Dialogs.showServiceErrorDialog(activity, message)
		}

		override fun onInvalidResponse()
		{
			onFinished()
			Dialogs.showCommunicationErrorDialog(activity)
		}

		override fun onInvalidRequest()
		{
			onFinished()
			Dialogs.showCommunicationErrorDialog(activity)
		}

		override fun onNetworkError()
		{
			onFinished()
			Dialogs.showNetworkErrorDialog(activity)
		}

		private fun onFinished()
		{
			dialog.dismiss()
		}
	}

	/**
	 * Keeps about in step with the field; the name watcher below does the same for name.
	 */
	private inner class AboutTextWatcher : SimpleTextWatcher()
	{

		override fun onTextChanged(text: String)
		{
			if (!Objects.equals(text, about))
			{
				about = text
			}
		}
	}

	private inner class NameTextWatcher : SimpleTextWatcher()
	{

		override fun onTextChanged(text: String)
		{
			if (!Objects.equals(text, name))
			{
				name = text
			}
		}
	}

	/**
	 * Records which slot was tapped before asking the host to pick, so the later callback knows
	 * where to write.
	 */
	private inner class ImageClickListener(private val mPosition: Int) : View.OnClickListener
	{

		override fun onClick(view: View)
		{
			lastPosition = mPosition
			imagePickingHandler.pickImage()
		}
	}

	/**
	 * Shows the progress dialog lazily and fills the slot only when a URL comes back.
	 */
	private inner class UploadListener(private val dialog: ProgressDialog) : MultipartFormRequestListener
	{
		// The maximum is set once, from the first callback's total. With a total of 2,000,000 and
		// a current value of 500,000, the bar is at a quarter.
		override fun onProgress(current: Long, total: Long)
		{
			if (!dialog.isShowing)
			{
				dialog.max = total.toInt()
				dialog.show()
			}
			dialog.progress = current.toInt()
		}

		override fun onResult(imageUrl: String)
		{
			dialog.dismiss()
			setImageUrl(imageUrl)
		}

		// All four error overloads end in onFailed, which closes the dialog, shows a toast and
		// leaves the tapped slot unchanged.
		override fun onError(error: ServiceError) = onFailed()

		override fun onError(statusCode: Int) = onFailed()

		override fun onError(exception: IOException) = onFailed()

		override fun onError() = onFailed()

		private fun onFailed()
		{
			dialog.dismiss()
			Toasts.showActionFailedToast(dialog.context)
		}
	}
}

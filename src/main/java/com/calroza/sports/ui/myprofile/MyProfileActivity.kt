/*
 * Shows the logged-in user's profile and lets them add or replace the profile picture. On create
 * it gets a ViewProfileViewModel, asks it for the details of the user id stored in prefs, and
 * observes its loading flag and profile data to toggle progress and fill the text views. Tapping
 * the picture label requests storage and camera permissions through Dexter and then opens
 * CameraUtil's picker. The chosen image comes back through onActivityResult and is uploaded with
 * MyProfileRepository. onUploadSuccess then links the returned file name to the user, saves it in
 * prefs and reloads the picture through Glide with the stored cookies.
 */
package com.calroza.sports.ui.myprofile

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.calroza.sports.BaseActivity
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.requests.ImageUploadRequest
import com.calroza.sports.responses.ProfileDataResponse
import com.calroza.sports.responses.UploadProfilePicResponse
import com.calroza.sports.ui.myprofile.repository.MyProfileRepository
import com.calroza.sports.ui.viewprofile.viewmodel.ViewProfileViewModel
import com.calroza.zeus.utils.CameraUtil

import kotlinx.android.synthetic.main.activity_profile.*

/**
 * [MyProfileActivity] renders the profile Ui of the login user
 * This will show the logged in users profile information
 * and lets the user add or change the profile picture.
 */
class MyProfileActivity : BaseActivity() {

    // Null until onCreate assigns it; every use goes through ?. so calls made before that are
    // silently skipped.
    private var viewProfileViewModel: ViewProfileViewModel? = null
    // Uris of the last captured and picked images; both are cleared each time permissions are
    // granted, so an earlier pick is not reused.
    private var mCameraUri: Uri? = null
    private var mGalleryUri: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewProfileViewModel =
            ViewModelProviders.of(this).get(ViewProfileViewModel::class.java)
        // The layout must be set before the next calls, which all touch synthetic view references
        // from activity_profile.
        setMainContentView(R.layout.activity_profile)
        toolbarSetup()
        setupListeners()
        getUserData()
        // Observing after the request is issued still works, because LiveData replays its latest
        // value to an observer once it becomes active.
        attachObserver()
        // Loads the image named by the stored prefs value right away; populateData calls this
        // again when the backend data arrives.
        setProfilePicture()
    }

    /**
     * Makes the backends call to get the data related to the current user logged in.
     */
    private fun getUserData() {
        // prefs is force-unwrapped, so this throws if the application has not initialised it.
        val userId = OlamSportsApplication.prefs!!.userId
        viewProfileViewModel?.makeLoading()
        viewProfileViewModel?.getUserDetailById(userId)
    }

    /**
     * Attach observers to the [#viewProfileViewModel] and listen for the loading and profile data
     * Based on the response from the profile Data we populate the UI.
     */
    private fun attachObserver() {
        viewProfileViewModel?.let {
            it.isLoading.observe(this, Observer { isLoading ->
                when {
                    // A null emission is ignored and the progress indicator keeps its current
                    // state.
                    isLoading == null -> return@Observer
                    isLoading -> showProgress()
                    else -> hideprogress()
                }
            })
            // Null responses are skipped, so the views keep their previous text.
            it.profileData.observe(this, Observer { profileDataResponse ->
                profileDataResponse?.let { response -> populateData(response) }
            })
        }
    }

    /**
     * Show the data in the Ui if present if not then show "--" on the TextView
     * @param data [ProfileDataResponse] of the current user.
     */
    private fun populateData(data: ProfileDataResponse) {
        val profileResponseEntity = data.entity
        if (profileResponseEntity != null) {
            // The label follows this entity's imageUrl, but setProfilePicture loads the image
            // named by prefs.userImageUrl.
            if (profileResponseEntity.imageUrl.isNullOrEmpty())
                editProfilePicture.text = "ADD PHOTO"
            else
                editProfilePicture.text = "CHANGE PHOTO"
            setProfilePicture()
            val employee = profileResponseEntity.employee
            employee?.let {
                // Each missing field shows "--" through nullCheckData.
                nameTV.text = nullCheckData(employee.displayName)
                emailTV.text = nullCheckData(employee.email)
                phoneTV.text = nullCheckData(employee.phoneNumber)
            }
            val location = profileResponseEntity.location
            // Only location is null-checked here; country is read directly.
            location?.let { countryTV.text = nullCheckData(location.country.name) }
        }
    }

    private fun setupListeners() {
        editProfilePicture.setOnClickListener {
            checkPermission()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Stop the activity transition timer so that we get a re-calculation of
     * time.
     * @see [OlamSportsApplication.stopActivityTransitionTimer]
     */
    override fun onPause() {
        // Called on every pause, including when the camera or gallery activity is opened.
        super.onPause()
        (this.application as OlamSportsApplication).stopActivityTransitionTimer()
    }

    private fun checkPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ).withListener(object : MultiplePermissionsListener {

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues the request at once without showing any rationale; the token is
                    // force-unwrapped.
                    token!!.continuePermissionRequest()
                }

                // If any permission is denied, nothing happens and no message is shown.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            mCameraUri = null
                            mGalleryUri = null
                            CameraUtil.showCameraAlert(this@MyProfileActivity)
                        }
                    }
                }
            }).check()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result with a null data Intent is ignored entirely, whatever its request code.
        if (data != null) {
            // This branch does not check resultCode; it relies on CameraUtil returning null, which
            // leads to the toast below.
            if (requestCode == CameraUtil.REQUEST_GALLERY_PICK) {
                showProgress()
                mGalleryUri =
                    CameraUtil.onImageActivityResult(this, requestCode, resultCode, data)
                if (mGalleryUri != null) {

                    // On success, onUploadSuccess hides the progress indicator later; on failure
                    // it is hidden here and no message is shown.
                    MyProfileRepository.getInstance().uploadPicture(mGalleryUri, { response ->
                        val fileName = response?.entity?.fileName
                        Log.d("=>Success File Name ", fileName.toString())
                        onUploadSuccess(response)

                    }, {
                        hideprogress()
                    })
                } else {
                    hideprogress()
                    Toast.makeText(this, "File path does not exist", Toast.LENGTH_LONG).show()
                }
            } else if (requestCode == CameraUtil.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                showProgress()
                mCameraUri =
                    CameraUtil.onImageActivityResult(this, requestCode, resultCode, data)
                MyProfileRepository.getInstance().uploadPicture(mCameraUri, { response ->
                    val fileName = response?.entity?.fileName
                    Log.d("=>Success File Name ", fileName.toString())
                    onUploadSuccess(response)

                }, {
                    hideprogress()
                })
            }

        }
    }

    // Second step of the upload: the server file name is sent with the user id to update the
    // profile. Every path ends by hiding the progress indicator that onActivityResult showed.
    private fun onUploadSuccess(uploadProfilePicResponse: UploadProfilePicResponse?) {
        val fileName = uploadProfilePicResponse?.entity?.fileName
        if (uploadProfilePicResponse != null && fileName != null) {
            MyProfileRepository.getInstance().updateProfile(
                ImageUploadRequest(
                    fileName,
                    OlamSportsApplication.prefs!!.userId
                ), { response ->
                    hideprogress()
                    // The prefs value changes only after the profile update succeeds, so
                    // setProfilePicture then loads the new file.
                    OlamSportsApplication.prefs!!.userImageUrl =
                        uploadProfilePicResponse.entity?.fileName
                    setProfilePicture()
                    // The label is decided from the value just saved, not from the server
                    // response.
                    if (OlamSportsApplication.prefs!!.userImageUrl.isNullOrEmpty())
                        editProfilePicture.text = "ADD PHOTO"
                    else
                        editProfilePicture.text = "CHANGE PHOTO"
                    Log.d("=>Updated Profile", response.toString())
                }, {
                    Log.d("=>Failed Update", it?.message.toString())
                    hideprogress()
                })


        } else {
            Log.d("=>Failed Update", "No Profile Pic Response")
            hideprogress()
        }
    }

    // Each call shows the progress indicator, and both listener callbacks hide it again.
    private fun setProfilePicture() {
        showProgress()
        // Example: the stored cookies "a=1; Path=/" and "b=2; HttpOnly" become "a=1;b=2". Their
        // order follows HashSet iteration, and the cast throws if prefs holds another Set type.
        var cookieHeader = ""
        // Only the name=value part of each stored cookie is sent with the image request.
        (OlamSportsApplication.prefs!!.cookiesToken as HashSet<String>).forEach { cookie ->
            if (cookieHeader.isNotEmpty())
                cookieHeader += ";" + cookie.split(";")[0]
            else
                cookieHeader += cookie.split(";")[0]
        }
        // If loading fails, the default profile icon is shown instead.
        val options = RequestOptions()
            .error(R.drawable.ic_profile)

        // The image URL is the sports.files.url system property, or the built-in default, with the
        // stored image name appended.
        Glide.with(this).load(
            GlideUrl(
                System.getProperty("sports.files.url", "https://files.example/api/file/downloadFile/") +
                        OlamSportsApplication.prefs!!.userImageUrl,
                LazyHeaders.Builder()
                    .addHeader("Cookie", cookieHeader)
                    .build()
            )
        )
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    hideprogress()
                    // Returning false lets Glide go on and set the error drawable or the loaded
                    // image into profilePicture.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    hideprogress()
                    return false
                }
            })
            .into(profilePicture)
    }

    /**
     * Sets the toolbar title.
     */
    private fun toolbarSetup() {
        tv_title.text = getString(R.string.my_profile)
    }

    /**
     * Bubbles up the back press action.
     */
    fun onBackPress(view: View) {
        // The View parameter is not used; this only delegates to the standard back handling.
        onBackPressed()
    }


    /**
     * If data is null then it will return `--` else will return the same data.
     */
    fun nullCheckData(toCheck: String?): String {
        // Only null is replaced: nullCheckData(null) returns "--", and an empty string is returned
        // unchanged.
        return toCheck ?: "--"
    }
}

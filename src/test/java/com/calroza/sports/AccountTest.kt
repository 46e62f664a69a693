package com.calroza.sports

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.requests.ImageUploadRequest
import com.calroza.sports.responses.ProfileDataResponse
import com.calroza.sports.ui.FAQActivity
import com.calroza.sports.ui.choosematch.ChooseMatchActivity
import com.calroza.sports.ui.choosematch.fragments.SoccerFragment
import com.calroza.sports.ui.myprofile.MyProfileActivity
import com.calroza.sports.ui.myprofile.repository.MyProfileRepository
import com.calroza.sports.ui.viewprofile.ViewProfileActivity
import com.calroza.sports.ui.viewprofile.repository.ViewProfileRepository
import com.calroza.zeus.utils.CameraUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** My account, my profile and photo, FAQ, choose match. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Read on each use so every test gets the application of its own Robolectric sandbox.
     */
    private val app get() = RuntimeEnvironment.getApplication() as OlamSportsApplication
    /**
     * The same Preferences instance the app writes, so assertions see the app's stored values
     * directly.
     */
    private val prefs get() = OlamSportsApplication.prefs!!

    /**
     * Touching server starts it lazily and points the app at it before any screen makes a call.
     */
    @Before fun setUp() { AppHarness.server; Gallery.path = null }

    /**
     * Idling after the click runs whatever the dialog's handler posted, so the assertions that
     * follow see its effects.
     */
    private fun press(d: AlertDialog, which: Int) {
        d.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ---- my account ----

    @Test
    fun accountShowsNameAndPictureStoresAppLockAndOpensFaqAndProfile() {
        // Signs in with the default seed account and its default series before the screen loads.
        AppHarness.signIn()
        val account = Robolectric.buildActivity(ViewProfileActivity::class.java).setup().get()
        assertEquals("My Account", account.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Asha Menon", account.findViewById<TextView>(R.id.profileNameTV).text.toString())
        // The picture loads asynchronously and the progress view is hidden only once it is done,
        // so the drawable is checked afterwards.
        AppHarness.waitUntil("the picture") { account.findViewById<View>(R.id.progress).visibility == View.GONE }
        // The picture came from the files address, not the error placeholder.
        assertEquals(-1, shadowOf(account.findViewById<ImageView>(R.id.profilePicture).drawable).createdFromResId)

        // Each click flips the switch, and the stored flag follows it both ways.
        val lock = account.findViewById<Switch>(R.id.fingerprint_switch)
        lock.performClick()
        assertTrue(prefs.isFingerPrintAllowed)
        lock.performClick()
        assertFalse(prefs.isFingerPrintAllowed)

        account.findViewById<View>(R.id.faq_tv).performClick()
        // nextStartedActivity pops the oldest started intent, so the two checks must follow the
        // two clicks in this order.
        assertEquals(FAQActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
        account.findViewById<View>(R.id.viewProfile_Btn).performClick()
        assertEquals(MyProfileActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
    }

    @Test
    fun signOutAsksFirstThenClearsPrefsAndRestartsAtSplash() {
        // A second seed account, so that sign-out is exercised on a session other than the default
        // one.
        AppHarness.signIn(account = "acct-ben", mail = "ben.carter@calroza.example")
        val account = Robolectric.buildActivity(ViewProfileActivity::class.java).setup().get()
        // Each call clicks sign-out and checks the confirmation text of the dialog that appears.
        fun ask(): AlertDialog {
            account.findViewById<Button>(R.id.signOut_Btn).performClick()
            return (ShadowDialog.getLatestDialog() as AlertDialog).also {
                assertEquals("Are you sure you want to sign out.", it.findViewById<TextView>(android.R.id.message)!!.text.toString())
            }
        }
        // Cancelling keeps the session and starts no screen, so the queue of started activities
        // stays empty.
        press(ask(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs.isLoggedIn)
        assertEquals(null, shadowOf(account).nextStartedActivity)
        // Confirming resets every stored value checked below to its getter default: empty user id,
        // series 0 and no cookies.
        press(ask(), DialogInterface.BUTTON_POSITIVE)
        assertFalse(prefs.isLoggedIn)
        assertEquals("", prefs.userId)
        assertEquals(0, prefs.seriesId)
        assertTrue(prefs.cookiesToken.isEmpty())
        val restart = shadowOf(account).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // Both flags together start the splash screen in a new task and drop the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }

    // ---- my profile and photo ----

    private fun openProfile(): MyProfileActivity {
        // Signs in with a third seed account; every photo test starts from this state with the
        // photo choice dialog already showing.
        AppHarness.signIn(account = "acct-dara", mail = "dara.okafor@calroza.example")
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        // The country is filled in from the profile answer, so waiting for it means the whole
        // profile has arrived.
        AppHarness.waitUntil("the profile") { profile.findViewById<TextView>(R.id.countryTV).text.isNotEmpty() }
        // Granting these permissions up front lets the photo button open its choice dialog
        // directly, without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        profile.findViewById<View>(R.id.editProfilePicture).performClick()
        AppHarness.waitUntil("the photo choice") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return profile
    }

    @Test
    fun profileShowsUserAndNewPhotoIsUploadedThenStoredWithTheProfile() {
        val profile = openProfile()
        assertEquals("Dara Okafor", profile.findViewById<TextView>(R.id.nameTV).text.toString())
        assertEquals("dara.okafor@calroza.example", profile.findViewById<TextView>(R.id.emailTV).text.toString())
        assertEquals("+234 803 555 0101", profile.findViewById<TextView>(R.id.phoneTV).text.toString())
        assertEquals("Nigeria", profile.findViewById<TextView>(R.id.countryTV).text.toString())

        // Item 0 of the choice dialog is the camera; item 1, used below, is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val capture = shadowOf(profile).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(CameraUtil.REQUEST_IMAGE_CAPTURE, capture.requestCode)
        // The camera writes its photo to the FileProvider address it was given.
        val photo = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a small 40 by 30 PNG into the app's external pictures directory under the file
        // name at the end of the URI, so the app finds a real image when the capture result
        // arrives.
        FileOutputStream(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!)).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the capture result to the activity as the camera app would after taking the
        // picture.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, Intent())

        val button = profile.findViewById<Button>(R.id.editProfilePicture)
        // The button text changes only after the profile update succeeds, which follows the
        // upload.
        AppHarness.waitUntil("the profile update") { button.text == "CHANGE PHOTO" }
        // The new picture loads separately from the update, so its own progress view is awaited
        // before the drawable is checked.
        AppHarness.waitUntil("the new picture") { profile.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(-1, shadowOf(profile.findViewById<ImageView>(R.id.profilePicture).drawable).createdFromResId)
        // The image name the app stored after the upload.
        val name = prefs.userImageUrl!!
        // The upload came first: the profile update carried the name the upload returned, and the file is served.
        var stored: ProfileDataResponse? = null
        // Reads the profile back from the server through the app's own repository to see what was
        // saved.
        ViewProfileRepository.instance.getUserDetailById(prefs.userId, { stored = it }, {})
        AppHarness.waitUntil("the stored profile") { stored != null }
        assertEquals(name, stored!!.entity.imageUrl)
        // Asks the in-process server directly for the uploaded file under the stored name.
        val served = URL("http://127.0.0.1:${AppHarness.server.httpPort}/files/$name").openConnection() as HttpURLConnection
        assertEquals(200, served.responseCode)
        assertTrue(served.inputStream.readBytes().isNotEmpty())
    }

    @Test
    fun refusedOrOfflinePhotoSavesReachTheFailureHandler() {
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        val photo = File(app.cacheDir, "photo.png")
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // With a real file path, the app reads an existing image and goes on to upload it.
        Gallery.path = photo.path
        val profile = openProfile()
        // Signed out for the moment, the calls go without the session and the server refuses them.
        prefs.isLoggedIn = false
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Sends the gallery result with a media URI, which the app resolves through Gallery to the
        // photo file.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/8")))
        // The refused upload ends the progress; the profile update refused alike reports its status.
        AppHarness.waitUntil("the refused upload") { profile.findViewById<View>(R.id.progress).visibility == View.GONE }
        val failures = ArrayList<Throwable>()
        // The repository is called directly while still signed out, so its failure handler
        // receives the server's refusal.
        MyProfileRepository.getInstance().updateProfile(ImageUploadRequest("pic.png", prefs.userId), {}, { failures.add(it) })
        AppHarness.waitUntil("the refused update") { failures.size == 1 }
        // The refusal arrives as a retrofit HttpException carrying status 401.
        assertEquals(401, (failures[0] as HttpException).code())

        // Signed in again, so the next two failures come only from the missing network.
        prefs.isLoggedIn = true
        // With no active network info, isNetworkAvailable reads false for every following call.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        MyProfileRepository.getInstance().updateProfile(ImageUploadRequest("pic.png", prefs.userId), {}, { failures.add(it) })
        MyProfileRepository.getInstance().uploadPicture(Uri.fromFile(photo), {}, { failures.add(it) })
        // drop(1) skips the 401 recorded earlier; each offline call reports the same internet
        // error message once.
        assertEquals(List(2) { UIConstants.internetErrorRespose }, failures.drop(1).map { it.message })
    }

    /** The device gallery: a picked image at [path] (unknown when null). */
    class Gallery : ContentProvider() {
        companion object { var path: String? = null }
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(arrayOf<Any?>(path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun galleryPickWithoutAFileShowsItsMessageAndUploadsNothing() {
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        val profile = openProfile()
        // Records the stored image name and the button text, so the last check can show that
        // neither changed.
        val before = prefs.userImageUrl to profile.findViewById<Button>(R.id.editProfilePicture).text.toString()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val pick = shadowOf(profile).nextStartedActivityForResult
        // The gallery pick uses its own request code, separate from the camera capture above.
        assertEquals(CameraUtil.REQUEST_GALLERY_PICK, pick.requestCode)
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        // The app reports the missing file with a toast and skips the upload.
        assertEquals("File path does not exist", ShadowToast.getTextOfLatestToast())
        // The progress view stays hidden because no upload was started.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.progress).visibility)
        assertEquals(before, prefs.userImageUrl to profile.findViewById<Button>(R.id.editProfilePicture).text.toString())
    }

    // ---- FAQ ----

    @Test
    fun faqShowsItsTitleAndBackCloses() {
        // Needs no sign-in; the FAQ screen is built and checked on its own.
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        assertEquals("FAQ", faq.findViewById<TextView>(R.id.tv_title).text.toString())
        // The back button only finishes the activity.
        faq.findViewById<View>(R.id.back_button).performClick()
        assertTrue(faq.isFinishing)
    }

    // ---- choose match ----

    @Test
    fun chooseMatchHasCricketAndSoccerTabsAndListsCricketRows() {
        // An explicit intent so that the activity is built with its real component name.
        val screen = Robolectric.buildActivity(ChooseMatchActivity::class.java, Intent(app, ChooseMatchActivity::class.java)).setup().get()
        // Resolving the intent checks that the activity is declared in the manifest.
        assertNotNull(app.packageManager.resolveActivity(Intent(app, ChooseMatchActivity::class.java), 0))
        val tabs = screen.findViewById<TabLayout>(R.id.choose_match_tab)
        assertEquals(listOf("Cricket", "Soccer"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // A RecyclerView creates its rows only while it is laid out; the second pass lays out the
        // list once the first has attached the pager's page.
        AppHarness.layout(screen)
        AppHarness.layout(screen)
        val rows = screen.supportFragmentManager.fragments[0].view as RecyclerView
        // The cricket page shows four rows built by its adapter.
        assertEquals(4, rows.childCount)
        assertEquals("Cricket match", (rows.getChildAt(0) as TextView).text.toString())
        // Selecting the second tab moves the pager, and the soccer page is added as a fragment.
        tabs.getTabAt(1)!!.select()
        AppHarness.layout(screen)
        assertEquals(1, screen.findViewById<ViewPager>(R.id.choose_match_pager).currentItem)
        assertTrue(screen.supportFragmentManager.fragments.any { it is SoccerFragment && it.isAdded })
    }
}

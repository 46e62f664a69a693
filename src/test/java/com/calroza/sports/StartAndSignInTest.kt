/*
 * Exercises the app's entry flows under Robolectric: the splash version check and routing, sign-in
 * with system properties choosing the account or error, the sport and series picker, the app lock
 * after time away, session expiry and push notifications. Each test reaches the harness's shared
 * local server through setUp. Tests read started intents, dialogs and stored preferences from
 * Robolectric shadows rather than following real navigation. Network state, installed packages,
 * the device-secure flag and the default proxy are changed through shadows or globals. The tests
 * that change server answers, the proxy or sign-in properties restore them in finally blocks or
 * tearDown so later tests start alike.
 */
package com.calroza.sports

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.push.ZeusFirebaseMessagingService
import com.calroza.sports.responses.VersionObject
import com.calroza.sports.ui.FAQActivity
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.login.LoginActivity
import com.calroza.sports.ui.login.respository.LiveScoreRespository
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity
import com.calroza.sports.ui.sports_and_series.repository.SportsAndSeriesRepository
import com.calroza.sports.ui.viewprofile.repository.ViewProfileRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.util.UUID

/** Start and version check, sign in, sport and series, app lock, session expiry, push. */
@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    /**
     * Cast to the app class so the lock test can read and set wasInBackground.
     */
    private val app get() = RuntimeEnvironment.getApplication() as OlamSportsApplication
    /**
     * Read on every use; the !! fails if the application has not created its preferences.
     */
    private val prefs get() = OlamSportsApplication.prefs!!

    /**
     * Touching server starts the shared server before any screen calls it.
     */
    @Before fun setUp() { AppHarness.server }

    /**
     * Clears both sign-in properties so an account or error set by one test does not reach the
     * next.
     */
    @After fun tearDown() {
        System.clearProperty("sports.signin.account")
        System.clearProperty("sports.signin.error")
    }

    /**
     * The newest dialog Robolectric recorded, cast to the support AlertDialog the screens build.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun press(d: android.app.Dialog, which: Int) {
        (d as AlertDialog).getButton(which).performClick()
        // Idling the main looper runs whatever the click posted before the test checks what the
        // button did.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits until the splash has started its next screen, which follows the version check's
     * answer; the splash must be finishing by then, and the started class name is returned.
     */
    private fun splashGoesTo(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHarness.waitUntil("the splash to move on") { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(splash.isFinishing)
        return next(splash).component!!.className
    }

    private fun online(on: Boolean) = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let {
        // On gives a connected Wi-Fi network; off sets no active network, so connectivity checks
        // see none.
        shadowOf(it).setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    // ---- start and version check ----

    @Test
    fun splashChecksVersionThenRoutesToLoginSeriesOrDashboard() {
        // With no session the splash opens sign-in; seriesId 0 means no series chosen, so it opens
        // the picker and sets isFromSplash; a full sign-in opens the dashboard and leaves the flag
        // false.
        assertEquals(LoginActivity::class.java.name, splashGoesTo())
        AppHarness.signIn(seriesId = 0)
        assertEquals(SportsAndSeriesActivity::class.java.name, splashGoesTo())
        assertTrue(UIConstants.isFromSplash)
        AppHarness.signIn()
        assertEquals(DashboardActivity::class.java.name, splashGoesTo())
        assertFalse(UIConstants.isFromSplash)
    }

    @Test
    fun versionComparisonBranches() {
        val pm = app.packageManager
        // Builds one VersionObject per (type, version) pair; checkAppVersion gets the package
        // manager to read the installed version.
        fun check(vararg v: Pair<String, String>) =
            AppSpecificMethods.checkAppVersion(pm, app.packageName, v.map { VersionObject("Sports", it.first, it.second, "200") })
        // An Android entry of 1.0 passes, 1.1 fails, and an empty list passes.
        assertTrue(check(UIConstants.ANDROID_TYPE to "1.0", "iOS" to "2.0"))
        assertFalse(check(UIConstants.ANDROID_TYPE to "1.1"))
        assertTrue(check())
    }

    @Test
    fun outdatedVersionAsksToUpdateCancelClosesOkayOpensStore() {
        // Lowering the installed versionName to 0.9 makes the check fail, so the splash shows the
        // update prompt.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        // Each call builds a fresh splash and waits for its prompt, so each button is tried on its
        // own instance.
        fun promptedSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also {
            AppHarness.waitUntil("the update prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(app.getString(R.string.update_error), message())
        }
        val first = promptedSplash()
        // The positive button starts a view intent for this package's store page.
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        val store = next(first)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.calroza.sports", store.dataString)
        val second = promptedSplash()
        // The negative button closes the splash and starts nothing.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(second.isFinishing)
        assertNull(next(second))
    }

    @Test
    fun splashWithoutNetworkAlertsThenClosesAndUnreachableServerAlerts() {
        // With no network the alert is already up after setup, with no wait, and its OK closes the
        // splash.
        online(false)
        val offline = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(UIConstants.internetErrorRespose, message())
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(offline.isFinishing)

        online(true)
        // The backend is made unreachable by routing every call through a closed local port.
        val closed = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // The selector is global to the JVM, so the old one is kept and put back in the finally,
        // or later tests' calls would fail too.
        val before = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closed)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try {
            val down = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Unlike the offline case, the server alert leaves the splash open and starts nothing.
            AppHarness.waitUntil("the server alert") { down.dialog?.isShowing == true }
            assertEquals(UIConstants.networkerrorRespose, message())
            assertFalse(down.isFinishing)
            assertNull(next(down))
        } finally {
            ProxySelector.setDefault(before)
        }
    }

    // ---- sign in ----

    private fun installBrowser(enabled: Boolean = true) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        // Registers a browser package with the given enabled flag, which the sign-in screen checks
        // before opening the browser.
        packageName = "com.android.chrome"
        applicationInfo = ApplicationInfo().apply { packageName = "com.android.chrome"; this.enabled = enabled }
    })

    private fun clickSignIn(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The button is found by its visible text, taking the first view whose text matches Sign
        // in.
        val button = ArrayList<View>().also { login.window.decorView.findViewsWithText(it, "Sign in", View.FIND_VIEWS_WITH_TEXT) }[0] as Button
        button.performClick()
        return login
    }

    @Test
    fun signInStoresTheSessionAndOpensSeriesOrDashboard() {
        installBrowser()
        // This property selects the account the sign-in flow hands back.
        System.setProperty("sports.signin.account", "acct-asha")
        val login = clickSignIn()
        AppHarness.waitUntil("the series screen") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(SportsAndSeriesActivity::class.java.name, next(login).component!!.className)
        // A successful sign-in stores the logged-in flag, user id, profile, image and a SESSION
        // cookie.
        assertTrue(prefs.isLoggedIn)
        assertEquals("501", prefs.userId)
        assertEquals("Asha Menon", prefs.employee!!.displayName)
        assertEquals("seed-asha.png", prefs.userImageUrl)
        assertTrue(prefs.cookiesToken.any { it.startsWith("SESSION=") })

        // Only the logged-in flag is cleared while a sport and series stay stored, so the second
        // sign-in goes straight to the dashboard instead of the picker.
        prefs.isLoggedIn = false
        prefs.sportsType = "cricket"
        prefs.seriesId = 1
        val again = clickSignIn()
        AppHarness.waitUntil("the dashboard") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, next(again).component!!.className)
        assertTrue(prefs.isLoggedIn)
    }

    @Test
    fun signInFailurePaths() {
        // alertFor runs one setup, clicks Sign in, requires an alert with progress hidden and
        // nothing started, and returns the message after dismissing the dialog so the next case
        // finds its own.
        fun alertFor(setup: () -> Unit): String {
            setup()
            val login = clickSignIn()
            AppHarness.waitUntil("the alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)
            assertNull(next(login))
            return message().also { ShadowDialog.getLatestDialog().dismiss() }
        }
        // Cases are ordered so each setup passes the checks before it: no browser, then a disabled
        // one, then installed but offline, then online with a refused account, then an explicit
        // error.
        assertEquals(app.getString(R.string.chrome_installed_error), alertFor {})
        assertEquals(app.getString(R.string.chrome_enable_error), alertFor { installBrowser(enabled = false) })
        installBrowser()
        assertEquals(app.getString(R.string.network_unavailable), alertFor { online(false) })
        online(true)
        assertEquals("Unable to login.Please check your account with EXAMPLECORP.", alertFor { System.setProperty("sports.signin.account", "acct-guest") })
        assertEquals("Sign-in refused", alertFor { System.setProperty("sports.signin.error", "Sign-in refused") })
        // With neither property set, the sign-in starts nothing and leaves progress hidden.
        System.clearProperty("sports.signin.error")
        System.clearProperty("sports.signin.account")
        val cancelled = clickSignIn()
        assertEquals(View.GONE, cancelled.findViewById<View>(R.id.progress).visibility)
        // The session call refused: the server's alert.
        cancelled.doInternalLogin("nobody@calroza.example", "acct-nobody")
        // doInternalLogin is called directly, skipping the browser; the server refuses this
        // account, so the logged-in flag stays false.
        AppHarness.waitUntil("the server alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.server_not_responding), message())
        assertFalse(prefs.isLoggedIn)
    }

    // ---- sport and series ----

    @Test
    fun seriesPickFromSplashOpensDashboardAndFromDashboardReturnsResult() {
        // seriesId 0 leaves no series picked, so the picker has something to do.
        AppHarness.signIn(seriesId = 0)
        fun open(fromSplash: Boolean): Pair<SportsAndSeriesActivity, RecyclerView> {
            // isFromSplash is shared static state the picker reads when created, so it is set
            // before each build.
            UIConstants.isFromSplash = fromSplash
            val a = Robolectric.buildActivity(SportsAndSeriesActivity::class.java).setup().get()
            val list = a.findViewById<RecyclerView>(R.id.rv_cricket_list)
            AppHarness.waitUntil("the series list") { list.adapter?.itemCount == 2 }
            // A fixed 1080 width and up to 1920 height lets both rows bind, so
            // findViewHolderForAdapterPosition can return them.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            // From the splash the back button is invisible; from the dashboard it is visible.
            assertEquals(if (fromSplash) View.INVISIBLE else View.VISIBLE, a.findViewById<View>(R.id.back_button).visibility)
            return a to list
        }
        val (splashed, list) = open(true)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("Highland ODI Series", row.text.toString())
        // Each header toggles what sits under it: the cricket list, or the football coming-soon
        // note.
        splashed.findViewById<View>(R.id.cricket_header).performClick()
        assertEquals(View.GONE, list.visibility)
        splashed.findViewById<View>(R.id.cricket_header).performClick()
        assertEquals(View.VISIBLE, list.visibility)
        splashed.findViewById<View>(R.id.football_header).performClick()
        assertEquals(View.VISIBLE, splashed.findViewById<View>(R.id.football_coming_soon).visibility)
        splashed.findViewById<View>(R.id.football_header).performClick()
        assertEquals(View.GONE, splashed.findViewById<View>(R.id.football_coming_soon).visibility)
        // Picking the second series stores its id, short name and sport, then opens the dashboard
        // and finishes.
        row.performClick()
        assertEquals(2, prefs.seriesId)
        assertEquals("HOS", prefs.seriesName)
        assertEquals("cricket", prefs.sportsType)
        assertEquals(DashboardActivity::class.java.name, next(splashed).component!!.className)
        assertTrue(splashed.isFinishing)

        // From the dashboard the pick returns RESULT_OK with the chosen id under result instead of
        // starting a screen.
        val (fromDashboard, list2) = open(false)
        list2.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1, prefs.seriesId)
        assertEquals("CTC", prefs.seriesName)
        assertEquals(Activity.RESULT_OK, shadowOf(fromDashboard).resultCode)
        assertEquals(1, shadowOf(fromDashboard).resultIntent.getIntExtra("result", 0))
        assertNull(next(fromDashboard))
    }

    @Test
    fun emptyAnswersReachTheHandlersAsNull() {
        AppHarness.signIn(seriesId = 0)
        // One path for each of the four repository calls below, all answered with no content.
        val paths = listOf("cricket", "cricket/live-score/1", "cricket/upcoming-matches-series/1", "user/${prefs.userId}")
        AppHarness.server.noContent += paths
        try {
            val got = ArrayList<Any?>()
            SportsAndSeriesRepository.instance.getSeries("cricket", { got.add(it) }, { got.add("failed") })
            LiveScoreRespository.getInstance().getLiveScores("cricket", "1", { got.add(it) }, { got.add("failed") })
            LiveScoreRespository.getInstance().getUpcomingMatches("cricket", "1", { got.add(it) }, { got.add("failed") })
            ViewProfileRepository.instance.getUserDetailById(prefs.userId, { got.add(it) }, { got.add("failed") })
            // Each call adds exactly one item, answer or failure, so four items means all
            // answered; four nulls show an empty body reaches the success handler as null.
            AppHarness.waitUntil("four answers") { got.size == 4 }
            assertEquals(List(4) { null }, got)
        } finally {
            AppHarness.server.noContent -= paths
        }
    }

    // ---- app lock ----

    @Test
    fun appLockAsksForTheCredentialAfterTwoSecondsAwayAndConfirmClearsIt() {
        AppHarness.signIn()
        // The device is reported secure so a credential prompt can be asked for.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        val screen = Robolectric.buildActivity(FAQActivity::class.java).setup()
        // Switch off: nothing is asked.
        screen.pause()
        // With isFingerPrintAllowed not set, even a forced background flag starts no prompt.
        app.wasInBackground = true
        screen.resume()
        assertNull(shadowOf(screen.get()).nextStartedActivityForResult)

        prefs.isFingerPrintAllowed = true
        screen.pause()
        // The pause starts the timer that sets wasInBackground after two seconds; the wait lets it
        // fire.
        AppHarness.waitUntil("the 2 s timer") { app.wasInBackground }
        screen.resume()
        val asked = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, asked.intent.action)
        // Cancelled at once, well within the 2 s: the return asks again.
        screen.pause()
        // A cancelled result leaves the lock pending, so the next resume asks again.
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        screen.resume()
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, shadowOf(screen.get()).nextStartedActivityForResult.intent.action)
        screen.pause()
        AppHarness.waitUntil("the 2 s timer") { app.wasInBackground }
        // A confirmed result clears wasInBackground at once, so the following resume asks nothing.
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertFalse(app.wasInBackground)
        screen.resume()
        assertNull(shadowOf(screen.get()).nextStartedActivityForResult)
    }

    // ---- session expiry ----

    @Test
    fun unauthorisedAnswerShowsSessionExpiredAndOkRestartsAtSplash() {
        AppHarness.signIn(seriesId = 0)
        // A random SESSION cookie unknown to the server makes the screen's first call
        // unauthorised.
        prefs.cookiesToken = hashSetOf("SESSION=${UUID.randomUUID()}; Path=/")
        val screen = Robolectric.buildActivity(SportsAndSeriesActivity::class.java).setup().get()
        AppHarness.waitUntil("the session dialog") { screen.authdialog?.isShowing == true }
        val d = screen.authdialog as AlertDialog
        assertEquals("Click Ok to login again", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // OK clears the session and user id and restarts at the splash in a new, cleared task.
        press(d, DialogInterface.BUTTON_POSITIVE)
        assertFalse(prefs.isLoggedIn)
        assertEquals("", prefs.userId)
        val restart = next(screen)
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }

    // ---- push ----

    private fun notificationTarget(): Intent {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cleared first so single() sees only the notification from this message.
        nm.cancelAll()
        val message = Intent().putExtra("title", "Match soon").putExtra("body", "Predictions are open")
        // The title and body extras stand for the incoming message; the content intent is read
        // back without being sent.
        Robolectric.buildService(ZeusFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Match soon", n.extras.getString("android.title"))
        assertEquals("Predictions are open", n.extras.getString("android.text"))
        return shadowOf(n.contentIntent).savedIntent
    }

    @Test
    fun pushOpensPredictionsOrSignInAndNewTokenReachesServer() {
        // Signed out, the notification opens sign-in; signed in, it opens the dashboard flagged as
        // coming from a notification.
        assertEquals(LoginActivity::class.java.name, notificationTarget().component!!.className)
        AppHarness.signIn(account = "acct-eva", mail = "eva.lind@calroza.example")
        val target = notificationTarget()
        assertEquals(DashboardActivity::class.java.name, target.component!!.className)
        assertTrue(target.getBooleanExtra(UIConstants.FROMNOTIFICATION, false))

        val token = "tok-${UUID.randomUUID()}"
        // The new token is stored locally at once; it reaches the server only after the dashboard
        // starts, hence the wait.
        Robolectric.buildService(ZeusFirebaseMessagingService::class.java).create().get().onNewToken(token)
        assertEquals(token, prefs.getPushToken())
        Robolectric.buildActivity(DashboardActivity::class.java).setup()
        AppHarness.waitUntil("the token on the server") { storedToken("acct-eva", "eva.lind@calroza.example") == token }
    }

    /** The server's session answer for a user, read directly: it carries the stored push token. */
    private fun storedToken(account: String, mail: String): String? {
        // Posting the session form with mail as username and account as password returns the user
        // record; a JSON null token comes back as null.
        val user = AppHarness.http("POST", "api/session", "username=$mail&password=$account")
        return user.get("sportsDeviceToken")?.takeUnless { it.isJsonNull }?.asString
    }
}

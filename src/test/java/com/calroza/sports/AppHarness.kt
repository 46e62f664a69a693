package com.calroza.sports

import android.app.Activity
import android.os.Looper
import android.view.View
import com.calroza.sports.ui.login.respository.LoginRespository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shared by the tests: the server replacement runs in-process (one per Robolectric sandbox) and the
 * paused main looper is idled until the answers the app waits for have arrived.
 */
object AppHarness {
    val server: StubServer by lazy { StubServer().also { it.pointApp() } }

    /** Idles the main looper until [done] holds; fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        server
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Measures and lays out the activity's window as a 360x640 dp phone screen (at 3x). */
    fun layout(activity: Activity) {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(360 * 3, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(640 * 3, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
    }

    /** The session cookie the app stored, as its interceptor sends it. */
    fun cookie() = OlamSportsApplication.prefs!!.cookiesToken.joinToString(";") { it.split(";")[0] }

    /** Calls the replacement directly (JSON or form body by its first character) and parses its JSON answer. */
    fun http(method: String, path: String, body: String? = null, cookie: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:${server.httpPort}/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        cookie?.let { c.setRequestProperty("Cookie", it) }
        body?.let {
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (it.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
            c.outputStream.use { o -> o.write(it.toByteArray()) }
        }
        return c.inputStream.use { JsonParser().parse(it.reader()).asJsonObject }
    }

    /**
     * Signs in as a seed user through the app's own session call (its cookie is stored by the app's
     * interceptor), then keeps what LoginActivity keeps; with a series id the series is chosen too.
     */
    fun signIn(account: String = "acct-asha", mail: String = "asha.menon@calroza.example", seriesId: Int = 1, seriesName: String = "CTC") {
        val prefs = OlamSportsApplication.prefs!!
        prefs.isLoggedIn = false
        val answer = LoginRespository.getInstance().doInternalLogin(mail, account)!!
        waitUntil("the session") { answer.value != null }
        val user = answer.value!!
        prefs.employee = user.employee
        prefs.userImageUrl = user.imageUrl
        prefs.userId = user.id
        prefs.isLoggedIn = true
        if (seriesId != 0) {
            prefs.sportsType = "Cricket"
            prefs.seriesId = seriesId
            prefs.seriesName = seriesName
        }
    }
}

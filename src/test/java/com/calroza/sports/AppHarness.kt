package com.calroza.sports

import android.os.Looper
import com.calroza.sports.ui.login.respository.LoginRespository
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Shared by the jobs' tests: the server replacement runs in-process (one per Robolectric sandbox) and the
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

package com.calroza.sports

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * README's start example: the host's part and no more. It starts the server replacement, points the app at it,
 * launches the launcher activity (Robolectric first creates the manifest's Application, as Android does) and
 * prints what the first screen shows and where it goes. Run by README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = AppHarness.server
        println("Server replacement: http://127.0.0.1:${server.httpPort}/ (socket ws://127.0.0.1:${server.wsPort}/ws)")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Application: ${splash.application.javaClass.simpleName}")
        println("First screen: ${splash.javaClass.simpleName} ${texts(splash.window.decorView)}")
        AppHarness.waitUntil("the splash to move on") { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity.component!!.className
        val screen = Robolectric.buildActivity(Class.forName(next) as Class<out Activity>).setup().get()
        println("It opens: ${screen.javaClass.simpleName} ${texts(screen.window.decorView)}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

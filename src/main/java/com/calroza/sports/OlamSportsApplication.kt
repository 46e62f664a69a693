/*
 * Application class that creates the shared Preferences in a static field, initialises Firebase,
 * mobile ads and Crashlytics, and stores itself as the static instance. It also tracks whether the
 * app went to the background: activities start a 2000 ms timer when paused and stop it when
 * resumed, so wasInBackground only becomes true if no activity resumes within that window.
 */
package com.calroza.sports

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.calroza.zeus.preference.Preferences
import io.fabric.sdk.android.Fabric
import org.matomo.sdk.Tracker
import java.util.Timer
import java.util.TimerTask

class OlamSportsApplication : Application() {

    private var mActivityTransitionTimer: Timer? = null
    private var mActivityTransitionTimerTask: TimerTask? = null
    var wasInBackground = false
    private val MAX_ACTIVITY_TRANSITION_TIME_MS: Long = 2000

    private var tracker: Tracker? = null

    fun getInstance(): OlamSportsApplication? = instance

    companion object {
        // caching
        var prefs: Preferences? = null
        var instance: OlamSportsApplication? = null
    }


    /**
     * Returns the preference object
     */
    val Preference by lazy {
        prefs!!
    }

    override fun onCreate() {
        super.onCreate()
        OlamSportsApplication.prefs = Preferences(applicationContext)
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(applicationContext, getString(R.string.admobSampleAppId))
        Fabric.with(this, Crashlytics())
        instance = this


    }

    fun startActivityTransitionTimer() {
        this.mActivityTransitionTimer = Timer()
        this.mActivityTransitionTimerTask = object : TimerTask() {
            // The timer runs this on its own thread, so the flag is set there and read later on
            // the main thread in onResume.
            override fun run() {
                this@OlamSportsApplication.wasInBackground = true
            }
        }

        this.mActivityTransitionTimer!!.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS)
    }

    fun stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask!!.cancel()
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer!!.cancel()
        }

        // Clearing the flag here is what stops the next onResume from asking for the credential.
        this.wasInBackground = false
    }
}

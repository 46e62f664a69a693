/*
 * Shared base for the app's activities: it loads a common shell layout that subclasses fill with
 * their own layout, and it listens on the local broadcast bus for "AUTH_EXCEPTION_HANDLE" to show
 * a session-expired dialog that clears preferences and restarts at SplashActivity. When the
 * fingerprint preference is on, onPause starts the application's transition timer and onResume
 * either stops it or asks for the device credential. A successful credential result stops the
 * timer and clears the flag. The two dialog fields let the session dialog replace any plain alert
 * and keep new plain alerts from appearing over it.
 */
package com.calroza.sports

import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

open class BaseActivity : AppCompatActivity() {
    /**
     * Holds the session-expired dialog; while it is showing, alert() returns without doing
     * anything.
     */
    var authdialog: Dialog? = null
    var dialog: Dialog? = null
    protected var mIsBackground = false


    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so it also reacts
     * while the activity is in the background.
     */
    val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                "AUTH_EXCEPTION_HANDLE" -> handleAuthException()
            }
        }

        private fun handleAuthException() {
            finishingAlert()
        }
    }

    companion object {
        private var LOCK_REQUEST_CODE = 221
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_content_view)
        // setContentView must run before this so that setMainContentView can find base_FlContent
        // inside the shell layout.
        LocalBroadcastManager.getInstance(this).registerReceiver((broadCastReceiver), IntentFilter("AUTH_EXCEPTION_HANDLE"))
    }

    fun adSetup(adBannerView: AdView) {
        val adrequest = AdRequest.Builder().build()
        adBannerView.loadAd(adrequest)

    }

    /**
     * The layout is inflated without a parent, so the layout_ attributes on its root are not
     * applied. If the shell has no base_FlContent, nothing is added.
     */
    fun setMainContentView(layout: Int) {
        if (findViewById<FrameLayout>(R.id.base_FlContent) != null) {
            findViewById<FrameLayout>(R.id.base_FlContent).addView(layoutInflater.inflate(layout, null))
        }
    }


    override fun onResume() {
        super.onResume()
        val prefs = OlamSportsApplication.prefs
        // With the fingerprint option on, a return after the 2000 ms transition timer has fired
        // asks for the device credential, and the flag stays set until it is confirmed. A quicker
        // switch between activities does not ask.
        if (prefs!!.isFingerPrintAllowed) {
            if ((application as OlamSportsApplication).wasInBackground) {
                authenticateApp()
            } else (application as OlamSportsApplication).stopActivityTransitionTimer()
        }
    }

    override fun onPause() {
        super.onPause()

        val prefs = OlamSportsApplication.prefs
        // Switching screens is quick, so the next activity's onResume stops this timer before 2000
        // ms pass and the flag stays false.
        if (prefs!!.isFingerPrintAllowed) {
            (application as OlamSportsApplication).startActivityTransitionTimer()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }


    /**
     * Below Lollipop nothing is requested. Any exception from starting the credential screen is
     * swallowed, and in both cases wasInBackground stays true, so the next onResume asks again.
     */
    fun authenticateApp() {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val credentialIntent = km.createConfirmDeviceCredentialIntent(resources.getString(R.string.unlock), resources.getString(R.string.confirm_pattern))
            try {
                startActivityForResult(credentialIntent, LOCK_REQUEST_CODE)
            } catch (e: Exception) {
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK clears the flag. A cancelled prompt leaves wasInBackground true, so the
        // credential screen opens again on the next onResume.
        if (requestCode == LOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            (application as OlamSportsApplication).stopActivityTransitionTimer()

        }
    }

    fun showProgress() {
        val view = findViewById<View>(R.id.progress)
        view?.visibility = View.VISIBLE
    }

    fun hideprogress() {
        val view = findViewById<View>(R.id.progress)
        view?.visibility = View.GONE

    }

    // Check if the device is setup

    private fun isDeviceSecure(): Boolean {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // True only on Jelly Bean or later when the keyguard is protected by a PIN, pattern or
        // password.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && km.isKeyguardSecure
    }

    /**
     * The new dialog is kept in the dialog field so that finishingAlert can dismiss it later.
     */
    fun alert(message: String) {
        if (authdialog?.isShowing == true) {
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialog, which -> dialog.dismiss() }
        dialog = builder.create()
        dialog?.show()
    }

    /**
     * Any plain alert and any earlier session dialog are dismissed first, so repeated broadcasts
     * still leave just one dialog on screen.
     */
    fun finishingAlert() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Session expired")
        builder.setMessage("Click Ok to login again")
        builder.setCancelable(false)
        // The dialog cannot be cancelled, so this button is the only way out: it clears the stored
        // preferences and starts SplashActivity in a fresh task.
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
            val preferences = OlamSportsApplication.prefs
            preferences?.clear()
            val intent = Intent(this, SplashActivity::class.java)
            launchActivityAsNewTask(intent)
        }
        if (authdialog != null) {
            if (authdialog!!.isShowing) {
                authdialog!!.dismiss()
            }
        }
        authdialog = builder.create()
        authdialog!!.show()
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        // Together they remove every existing activity of the task before the new one starts.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}

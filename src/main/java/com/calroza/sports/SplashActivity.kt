package com.calroza.sports

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.VersionCheckResponse
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.login.LoginActivity
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity
import com.calroza.sports.utils.NetworkUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The first screen when opening the application
 * Here we will check for version details and
 * get the push token and save it to app preference
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The token request is started before the connectivity check, so it is attempted even when
        // the version check is skipped. Its result arrives asynchronously and may be saved after
        // this screen has moved on.
        GetPushToken()
        if (NetworkUtils.isNetworkAvailable())
            callToVersionCheck()
        else
            netWorkAlert(UIConstants.internetErrorRespose)
    }

    /**
     * @PushToken => Call firebase instance to get push token
     * Save the push token to app preference
     */
    private fun GetPushToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed token task leaves any previously stored push token unchanged.
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token

                    // A null token is not saved, so an older stored token stays in place.
                    token?.let {
                        OlamSportsApplication.prefs?.setPushToken(it)
                    }
                    return@OnCompleteListener
                })
    }

    /**
     * @netWorkAlert => Shows alert while network exception
     */
    private fun netWorkAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { di, _ ->
            run {
                di.dismiss()
                // With no network there is no retry. Dismissing the alert closes the splash
                // screen.
                finish()
            }
        }
        builder.create()?.show()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * @callToVersionCheck -> TO Check current app version
     * with the version from the server
     */
    private fun callToVersionCheck() {
        showProgress()
        RetroClient.getNetworkClient().versionCheck()
                .enqueue(object : Callback<VersionCheckResponse> {
                    override fun onResponse(call: Call<VersionCheckResponse>, response: Response<VersionCheckResponse>) {
                        if (response.isSuccessful) {
                            val versionCheckResponse = response.body()
                            versionCheckResponse?.let {
                                // Progress is hidden on every response and failure path before any
                                // dialog or navigation.
                                hideprogress()
                                val appUpdated = AppSpecificMethods.checkAppVersion(packageManager, "com.calroza.sports", it.entityList)
                                // Only a true version check continues to login routing. Otherwise
                                // the update prompt blocks the user here.
                                if (appUpdated) launchDashBoard() else alertPlayStore(resources.getString(R.string.update_error))
                            } ?: run {
                                hideprogress()
                                alert(UIConstants.networkerrorRespose)
                            }
                        } else {
                            hideprogress()
                            alert(UIConstants.networkerrorRespose)
                        }
                    }

                    override fun onFailure(call: Call<VersionCheckResponse>, t: Throwable) {
                        hideprogress()
                        alert(UIConstants.networkerrorRespose)
                    }
                })
    }

    /**
     * @alertPlayStore - To alert user to update
     * from play store
     */
    fun alertPlayStore(message: String) {
        if (authdialog != null && authdialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setNegativeButton("Cancel") { di, _ ->
            di.dismiss()
            // Cancelling the update closes the app, so this version never reaches login or the
            // dashboard.
            finish()
        }
        builder.setPositiveButton("Okay") { di, _ ->
            di.dismiss()
            goToPlayStore()
        }

        dialog = builder.create()
        dialog?.show()
    }

    /**
     * @goToPlayStore - To navigate user to playstore for update
     */
    private fun goToPlayStore() {
        val appPackageName = packageName // getPackageName() from Context or Activity object
        try {
            // The market scheme opens the Play Store app. If nothing can handle it,
            // ActivityNotFoundException is thrown and the same listing is opened as a web page
            // instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    /**
     * @navigateToDashboard => Posts an empty task
     * after the given duration
     */
    fun navigateToDashboard(timeinMillisec: Long) {
        val handler = Handler()
        handler.postDelayed({

        }, timeinMillisec)
    }

    /**
     * @launchDashBoard => To check the current app
     * status, wheather user logged in or not
     * and move to respective accordingly
     */
    private fun launchDashBoard() {
        if (OlamSportsApplication.prefs!!.isLoggedIn) {
            loginTrueFlow()
        } else {
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            // Finishing removes the splash from the back stack, so Back does not return here.
            finish()
        }
    }

    /**
     * @loginTrueFlow => To check whether the
     * selected series and sports type is available
     * or not, if not move user to series id
     * selection screen else move to dashboard
     */
    private fun loginTrueFlow() {
        // Both a non-empty sports type and a non-zero series id are required. A zero series id
        // sends the user to the selection screen.
        if (OlamSportsApplication.prefs!!.sportsType.isNotEmpty() && OlamSportsApplication.prefs!!.seriesId != 0) {
            // The flag is set before startActivity so it already holds when the next screen
            // starts.
            UIConstants.isFromSplash = false
            startActivity(Intent(this@SplashActivity, DashboardActivity::class.java))
            finish()
        } else {
            UIConstants.isFromSplash = true
            startActivity(Intent(this@SplashActivity, SportsAndSeriesActivity::class.java))
            finish()
        }
    }
}

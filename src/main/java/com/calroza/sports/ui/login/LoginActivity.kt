/*
 * Runs an interactive sign-in through the Microsoft identity library, then a second login with the
 * app's own backend, and routes the user onward. A tap first checks that Chrome is installed and
 * enabled and that the network is up, then shows a progress view and asks the client for a token.
 * The browser result comes back through onActivityResult, which hands it to the client, and the
 * client then calls the callback. On success, the view model turns the access token into a mail
 * address, and doInternalLogin sends the mail and token on and stores the returned user in prefs.
 * onCreate must run before any tap, because the client and view model it creates are used with
 * `!!`.
 */
package com.calroza.sports.ui.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.AuthenticationResult
import com.microsoft.identity.client.MsalException
import com.microsoft.identity.client.PublicClientApplication
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseNormalActivity
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.login.UserResponse
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.login.model.AzureLoginResponse
import com.calroza.sports.ui.login.viewmodel.LoginViewModel
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity
import com.calroza.sports.utils.AppConstants
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.Logger

class LoginActivity : BaseNormalActivity() {

    val TAG = LoginActivity::class.java.simpleName

    /**
     * Created once in onCreate and used both to start the token request and to finish it in
     * onActivityResult.
     */
    private var publicClientApp: PublicClientApplication? = null
    /**
     * Set in onSuccess and read again later inside the observer, after doLogin's data arrives.
     */
    var authResult: AuthenticationResult? = null
    var loginViewModel: LoginViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Azure app initialization with application context
        if (publicClientApp == null) {
            // Built with the application context, so the client is not tied to this activity
            // instance.
            publicClientApp = PublicClientApplication(
                applicationContext,
                "YOUR_CLIENT_ID"
            )
        }

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    /**
     * The checks run in order: Chrome installed, then Chrome enabled, then network. The first one
     * that fails shows its own alert and no token is requested.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun onLoginClick(view: View) {

        if (AppSpecificMethods.appInstalledOrNot(
                "com.android.chrome",
                packageManager
            )
        ) {
            if (AppSpecificMethods.appEnabledOrDisabled(packageManager, "com.android.chrome")) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Shown before the request; the error, cancel and failed-login paths hide it
                    // again.
                    showView(findViewById(R.id.progress))
                    // To perform login, call acquireToken
                    publicClientApp!!.acquireToken(
                        this@LoginActivity,
                        AppConstants.SCOPES,
                        getAuthInteractiveCallback()
                    )
                } else {
                    val message = getString(R.string.network_unavailable)
                    alert(message)
                }
            } else {
                val message = getString(R.string.chrome_enable_error)
                alert(message)
            }
        } else {
            val message = getString(R.string.chrome_installed_error)
            alert(message)
        }
    }

    /**
     * A new callback object is built on each tap and captures this activity for observing and
     * alerts.
     */
    private fun getAuthInteractiveCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: AuthenticationResult) {
                /* Successfully got a token */
                Logger.e(TAG, "Successfully authenticated")
                Logger.e(TAG, "ID Token received")

                /* Update the account info */
                authResult = authenticationResult

                // The token is passed to the view model, and its reply is read through observed
                // data rather than returned directly.
                val livedata = loginViewModel!!.doLogin(authResult?.accessToken)

                livedata!!.observe(this@LoginActivity, object : Observer<AzureLoginResponse> {

                    override fun onChanged(azureLoginResponse: AzureLoginResponse?) {

                        // A null value is ignored, so the progress view stays as it is.
                        if (azureLoginResponse != null) {
                            if (azureLoginResponse.mail != null && authResult!!.accessToken != null) {
                                // The access token is passed as doInternalLogin's password
                                // argument.
                                doInternalLogin(azureLoginResponse.mail!!, authResult!!.accessToken)
                            } else {
                                hideView(findViewById(R.id.progress))
                                alert("Unable to login.Please check your account with EXAMPLECORP.")
                            }
                        }
                    }
                })
            }

            override fun onError(exception: MsalException) {
                Logger.e(TAG, "Authentication failed: " + exception.toString())
                hideView(findViewById(R.id.progress))
                // The exception message is preferred, and its toString is used only when there is
                // no message.
                if (exception.message != null) {
                    alert(exception.message!!)
                } else {
                    alert(exception.toString())
                }
            }

            override fun onCancel() {
                hideView(findViewById(R.id.progress))
                Logger.e(TAG, "User cancelled login.")
            }
        }
    }

    fun doInternalLogin(mail: String, password: String) {

      val livedata = loginViewModel!!.doInternalLogin(mail, password)
        livedata!!.observe(this, object :  Observer<UserResponse>{

            override fun onChanged(userresponse: UserResponse?) {

                if (userresponse != null) {
                    // The image URL is written only when present, so a saved URL stays when the
                    // response has none.
                    OlamSportsApplication.prefs!!.employee = userresponse.employee
                    if (userresponse.imageUrl != null) {
                        OlamSportsApplication.prefs!!.userImageUrl = userresponse.imageUrl
                    }
                    OlamSportsApplication.prefs!!.userId = userresponse.id

                    // Both a saved sport type and a series are needed to skip selection. For
                    // example, type "x" with series 5 goes to the dashboard, while an empty type
                    // or series 0 goes to SportsAndSeriesActivity.
                    if (OlamSportsApplication.prefs!!.sportsType != "" && OlamSportsApplication.prefs!!.seriesId != 0) {
                        UIConstants.isFromSplash = false
                        Log.d("test", "test")
                        startDashboardActivity()
                    } else {
                        UIConstants.isFromSplash = true
                        // isLoggedIn is set on both routes; the dashboard route sets it in
                        // startDashboardActivity.
                        OlamSportsApplication.prefs!!.isLoggedIn = true
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                SportsAndSeriesActivity::class.java
                            )
                        )
                        finish()
                    }

                } else {

                    hideView(findViewById(R.id.progress))
                    alert(getString(R.string.server_not_responding))
                }
            }
        })

    }

    private fun startDashboardActivity() {
        // finish only marks the activity for closing, so the startActivity call and pref update
        // after it still run.
        finish()
        startActivity(Intent(this, DashboardActivity::class.java))
        OlamSportsApplication.prefs!!.isLoggedIn = true
        hideView(findViewById(R.id.progress))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the browser result to the client so it can complete the request and call the
        // onSuccess, onError or onCancel callback.
        publicClientApp!!.handleInteractiveRequestRedirect(requestCode, resultCode, data)
    }
}

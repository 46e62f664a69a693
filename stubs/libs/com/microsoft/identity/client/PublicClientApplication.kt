// A plain stand-in for MSAL's PublicClientApplication, which can't be had here. acquireToken answers
// at once from JVM system properties: "sports.signin.error" set gives onError with that message;
// else "sports.signin.account" set gives onSuccess with that account as the access token; else
// onCancel.
package com.microsoft.identity.client

import android.app.Activity
import android.content.Context
import android.content.Intent

class PublicClientApplication(context: Context, clientId: String) {

    fun acquireToken(activity: Activity, scopes: Array<String>, callback: AuthenticationCallback) {
        val error = System.getProperty("sports.signin.error")
        val account = System.getProperty("sports.signin.account")
        when {
            error != null -> callback.onError(MsalException(error))
            account != null -> callback.onSuccess(AuthenticationResult(account))
            else -> callback.onCancel()
        }
    }

    fun handleInteractiveRequestRedirect(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

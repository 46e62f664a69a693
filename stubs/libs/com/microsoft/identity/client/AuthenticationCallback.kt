// A plain stand-in for MSAL's AuthenticationCallback, which can't be had here.
package com.microsoft.identity.client

interface AuthenticationCallback {
    fun onSuccess(authenticationResult: AuthenticationResult)
    fun onError(exception: MsalException)
    fun onCancel()
}

// A plain stand-in for MSAL's MsalException, which can't be had here.
package com.microsoft.identity.client

class MsalException(message: String?) : Exception(message)

// A plain stand-in for MSAL's AuthenticationResult, which can't be had here.
package com.microsoft.identity.client

class AuthenticationResult(val accessToken: String)

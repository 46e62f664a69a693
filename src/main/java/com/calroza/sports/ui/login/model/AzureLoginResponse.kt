/*
 * Holds the user profile fields returned by the token-based login call.
 */
package com.calroza.sports.ui.login.model

data class AzureLoginResponse(
    var displayName: String,
    var givenName: String,
    var id: String,
    var mail: String,
    var userPrincipalName: String
)

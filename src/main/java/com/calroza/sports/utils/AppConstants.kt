package com.calroza.sports.utils

class AppConstants {
    companion object {
        /**
         * Sign-in scopes; the graph "me" call needs the user's profile.
         */
        val SCOPES = arrayOf("User.Read")
    }
}

/*
 * Gathers string constants, one store name and a set of keys, in a companion object so callers
 * read them without creating an instance.
 */
package com.calroza.zeus.preference

class PreferenceStrings {
    companion object {

        /**
         * The other values are lookup keys, so changing any string leaves values saved under the
         * old string unread.
         */
        val prefName = "sports_pref"

        val ACCESS_TOKEN = "access_token"

        val CRIC_ACCESS_TOKEN = "cric_access_token"

        val COOKIES_TOKEN = "cookie_token"

        val USER_ID = "user_id"

        val IS_LOGGED_IN = "is_logged_in"

        val USER = "user"

        val CURRENT_APP_VERSION = "current_app_version"

        val CURRENT_DATE = "current_date"

        val USER_ROLES = "user_roles"

        val PUSH_TOKEN = "push_token"

        val SPORTS_TYPE="sports_type"

        val SERIES_ID="series_id"

        val SERIES_NAME="series_name"
        val IMAGE_URL = "image_url"
        val EMPLOYEE = "employee"
        val IS_FINGERPRINT_ALLOWED = "is_fingerprint_allowed"


    }
}

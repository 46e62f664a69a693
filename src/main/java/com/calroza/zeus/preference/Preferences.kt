/*
 * Keeps the login flags, session cookies, tokens, signed-in user and chosen series in one private
 * SharedPreferences file, with one key per property. Each getter reads with a fixed default when
 * its key is absent. Each setter writes through apply, so later reads see the new value at once
 * while the disk write finishes in the background. clear removes every key in one edit, which
 * returns each property to its default.
 */
package com.calroza.zeus.preference

import android.content.Context
import android.content.SharedPreferences
import com.calroza.sports.responses.login.Employee
import com.google.gson.Gson

class Preferences  {

    /**
     * Opened once in the constructor; every property, clear and the push token methods read and
     * write through this same instance.
     */
    val prefs: SharedPreferences

    fun clear() {
        prefs.edit().clear().apply()
    }

    constructor(context: Context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        prefs = context.getSharedPreferences(PreferenceStrings.prefName, Context.MODE_PRIVATE);
    }

    fun clearAuthState()
    {

    }

    /**
     * False on a fresh install or after clear, so a user counts as signed out until a login stores
     * true.
     */
    var isLoggedIn: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_LOGGED_IN, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_LOGGED_IN, value).apply()

    var isFingerPrintAllowed: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_FINGERPRINT_ALLOWED, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_FINGERPRINT_ALLOWED, value).apply()

    /**
     * Raw Set-Cookie lines of the session; empty until the first response that sets cookies.
     */
    var cookiesToken: Set<String>
        get() = prefs.getStringSet(PreferenceStrings.COOKIES_TOKEN, HashSet<String>())!!
        set(value) = prefs.edit().putStringSet(PreferenceStrings.COOKIES_TOKEN, value).apply()

    var cric_accesstoken: String?
        get() = prefs.getString(PreferenceStrings.CRIC_ACCESS_TOKEN, null)
        set(value) = prefs.edit().putString(PreferenceStrings.CRIC_ACCESS_TOKEN, value).apply()

    /**
     * The non-null default is what lets the !! hold; an unset user reads as an empty string.
     */
    var userId: String
        get() = prefs.getString(PreferenceStrings.USER_ID, "")!!
        set(value) = prefs.edit().putString(PreferenceStrings.USER_ID, value).apply()

    var userImageUrl: String?
        get() = prefs.getString(PreferenceStrings.IMAGE_URL, null)
        set(value) = prefs.edit().putString(PreferenceStrings.IMAGE_URL, value).apply()

    /**
     * The signed-in employee, kept as JSON.
     */
    var employee: Employee?
        get() = Gson().fromJson(prefs.getString(PreferenceStrings.EMPLOYEE, null), Employee::class.java)
        set(value) = prefs.edit().putString(PreferenceStrings.EMPLOYEE, Gson().toJson(value)).apply()

    /**
     * Empty and 0 until a series is chosen.
     */
    var sportsType: String
        get() = prefs.getString(PreferenceStrings.SPORTS_TYPE, "")!!
        set(value) = prefs.edit().putString(PreferenceStrings.SPORTS_TYPE, value).apply()

    /**
     * 0 here, together with empty sportsType and seriesName, means no series has been chosen yet.
     */
    var seriesId: Int
        get() = prefs.getInt(PreferenceStrings.SERIES_ID, 0)
        set(value) = prefs.edit().putInt(PreferenceStrings.SERIES_ID, value).apply()

    var seriesName: String
        get() = prefs.getString(PreferenceStrings.SERIES_NAME, "")!!
        set(value) = prefs.edit().putString(PreferenceStrings.SERIES_NAME, value).apply()

    /**
     * Null until setPushToken has run once since the last clear.
     */
    fun getPushToken(): String? = prefs.getString(PreferenceStrings.PUSH_TOKEN, null)

    fun setPushToken(token: String) {
        prefs.edit().putString(PreferenceStrings.PUSH_TOKEN, token).apply()
    }

}

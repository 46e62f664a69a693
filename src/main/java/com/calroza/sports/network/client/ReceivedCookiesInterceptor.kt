/*
 * Records the raw Set-Cookie headers of each response, attributes included, in the app's
 * preferences for later requests.
 */
package com.calroza.sports.network.client

import com.calroza.sports.OlamSportsApplication

import java.util.HashSet

import okhttp3.Interceptor
import okhttp3.Response

/**
 * This is interceptor to store received cookies in shared pref
 */

class ReceivedCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            // The stored set is replaced, not merged, and a response with no Set-Cookie header
            // leaves it untouched.
            val cookies = HashSet<String>()
            for (header in originalResponse.headers("Set-Cookie")) {
                cookies.add(header)
            }
            val preferences = OlamSportsApplication.prefs
            preferences!!.cookiesToken = cookies
        }
        return originalResponse
    }
}

package com.calroza.sports.network.client

import com.calroza.sports.OlamSportsApplication

import okhttp3.Interceptor
import okhttp3.Response

/**
 * This is interceptor to add cookies from shared pref to requests
 */
class AddCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        //Reading cookies stored in shared preference
        val preferences = OlamSportsApplication.prefs
        // Needs prefs to be initialised, and the cast fails unless the stored cookies are a
        // HashSet.
        val cookies = preferences!!.cookiesToken as HashSet<String>
        var cookieHeader = ""

        // Keeps only the name=value part before the first ';' of each stored Set-Cookie line. For
        // example "a=1; Path=/" and "b=2; HttpOnly" become "a=1;b=2".
        for (cookie in cookies) {
            if (cookieHeader.length > 0) {
                cookieHeader += ";" + cookie.split(";")[0]
            } else {
                cookieHeader += cookie.split(";")[0]
            }
        }
        // With no stored cookies the header is still added, with an empty value.
        builder.addHeader("Cookie", cookieHeader)

        return chain.proceed(builder.build())

    }
}

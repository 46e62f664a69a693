/*
 * Builds Retrofit clients for the app's own API and for the cricket API, both with a lenient Gson
 * converter and an RxJava2 adapter. getNetworkClient reads the logged-in flag from preferences
 * once, when it builds the client. Before login, cookies from responses are saved through
 * ReceivedCookiesInterceptor; after login, the saved cookies are sent through
 * AddCookiesInterceptor and a 401 triggers a local broadcast. A client built before login
 * therefore keeps capturing cookies and never sends them, so a new one must be obtained after the
 * flag changes.
 */
package com.calroza.sports.network.client

import com.google.gson.GsonBuilder
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.network.CricApiRequestInterface
import com.calroza.sports.network.RequestInterface

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * This is network client where we configure base url, timeout, interceptors and builds Retrofit object for network access
 */
class RetroClient {
    companion object {

        /**
         * Read once when the companion is first used, so a later change to the system property has
         * no effect; Retrofit needs the URL to end with a slash.
         */
        val BASE_URL = System.getProperty("sports.api.url", "https://service.example/api/")
        val CRICAPI_BASE_URL = System.getProperty("sports.cricapi.url", "https://cricapi.com/api/")

        fun getNetworkClient(): RequestInterface {
            val gson = GsonBuilder().setLenient().create()

            //checks if user is logged in, based on successful response locally storing cookies
            val okClient = if (OlamSportsApplication.prefs!!.isLoggedIn)
                OkHttpClient.Builder()
                    .addInterceptor(Interceptor { chain ->

                        val response: Response?

                        val original = chain.request()
                        val request = original.newBuilder()
                            .build()

                        response = chain.proceed(request)
                        // The 401 response is still returned to the caller; the broadcast only
                        // lets registered receivers of AUTH_EXCEPTION_HANDLE react as well.
                        if (!response.isSuccessful && response.code() == 401) {
                            //notifies local listeners about the authentication failure
                            if (OlamSportsApplication.instance != null) {
                                // Skipped silently when the application instance is not yet set.
                                LocalBroadcastManager.getInstance(OlamSportsApplication.instance!!).sendBroadcast(Intent("AUTH_EXCEPTION_HANDLE"))
                            }
                        }
                        response
                    }).addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.NONE
                    }).addInterceptor(AddCookiesInterceptor()).connectTimeout(30, TimeUnit.SECONDS).build()

            else OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->

                    val original = chain.request()
                    val request = original.newBuilder()
                        .build()

                    val response: Response = chain.proceed(request)
                    response
                }).addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }).addInterceptor(ReceivedCookiesInterceptor()).connectTimeout(30, TimeUnit.SECONDS).build()


            // Both branches share the same base URL and 30-second connect timeout; they differ
            // only in the cookie interceptor and the 401 check.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okClient)
                .build()

            return retrofit.create<RequestInterface>(RequestInterface::class.java)
        }

        /**
         * Has no cookie handling or 401 check; the API key travels as a query parameter on each
         * call instead.
         */
        fun getCricApiClient(): CricApiRequestInterface {
            val gson = GsonBuilder().setLenient().create()

            val okClient =
                OkHttpClient.Builder()
                    .addInterceptor(Interceptor { chain ->

                        val original = chain.request()
                        val request = original.newBuilder()
                            .build()

                        val response: Response = chain.proceed(request)
                        response
                    }).addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.NONE
                    }).connectTimeout(30, TimeUnit.SECONDS).build()


            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(CRICAPI_BASE_URL)
                .client(okClient)
                .build()

            return retrofit.create<CricApiRequestInterface>(CricApiRequestInterface::class.java)
        }
    }
}

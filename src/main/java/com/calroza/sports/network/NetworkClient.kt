/*
 * Builds a Retrofit RequestInterface whose base URL comes from the sports.graph.url system
 * property, with a lenient Gson converter and an RxJava2 call adapter; each call creates a fresh
 * OkHttp client and Retrofit instance.
 */
package com.calroza.sports.network

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

const val APPLICATION_ID = "x-application-id"
const val USER_ID = "x-user-id"
const val APPLICATION = "application"
const val AUTHORIZATION = "Authorization"
const val APPLICATION_NAME = "Prenatal"

/**
 * This is network client where we configure base url, timeout, interceptors and builds Retrofit object for network access
 */
class NetworkClient {
    companion object {
        fun getNetworkClient(): RequestInterface {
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
                        // Level NONE means the logging interceptor writes nothing.
                        level = HttpLoggingInterceptor.Level.NONE
                    }).connectTimeout(15, TimeUnit.SECONDS).build()
            // Retrofit rejects a base URL whose path does not end in a slash, so an override of
            // the property must keep the trailing slash.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("sports.graph.url", "https://graph.microsoft.com/v1.0/"))
                .client(okClient)
                .build()

            return retrofit.create<RequestInterface>(RequestInterface::class.java)
        }
    }
}

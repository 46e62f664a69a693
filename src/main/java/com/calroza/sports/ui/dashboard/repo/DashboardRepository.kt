/*
 * Sends two asynchronous Retrofit requests, one to fetch a cricket API key by type and one to
 * register a push token, through one shared instance returned by getInstance. Each method enqueues
 * its call and turns the result into a callback. A successful HTTP response passes its body to
 * successHandler, while an error status or a transport failure calls failureHandler with no detail
 * about the cause.
 */
package com.calroza.sports.ui.dashboard.repo

import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.push.DeviceTokenRequest
import com.calroza.sports.responses.CricApiResponse
import com.calroza.sports.responses.login.UserResponse

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardRepository {

    private var compositeDisposable = CompositeDisposable()

    companion object {
        private var dashboardRepository: DashboardRepository? = null

        // The null check and the creation run under the companion's lock, so callers arriving
        // together on the first call all get the same instance.
        @Synchronized
        fun getInstance(): DashboardRepository {
            if (dashboardRepository == null)
                dashboardRepository = DashboardRepository()
            return dashboardRepository!!
        }
    }

    /**
     * API call to fetch the cricket API key for the given type
     */
    fun getCricApikey(
        type: String,
        successHandler: (CricApiResponse?) -> Unit,
        failureHandler: () -> Unit
    ) {
        RetroClient.getNetworkClient()
            .getCricApiKey(type)
            .enqueue(object : Callback<CricApiResponse> {
                override fun onResponse(
                    call: Call<CricApiResponse>,
                    response: Response<CricApiResponse>
                ) {
                    // isSuccessful means a 2xx status, yet the body can still be null, for example
                    // an empty 204 reply, so successHandler must accept null.
                    if (response.isSuccessful) {
                        successHandler(response.body())
                    } else {

                        failureHandler()
                    }
                }

                // Runs on network errors or when the response cannot be converted; the Throwable
                // is dropped, so callers cannot tell this apart from an error status.
                override fun onFailure(call: Call<CricApiResponse>, t: Throwable) {

                    failureHandler()


                }

            })
    }

    /**
     * API call to register the device's push token
     */
    fun putDeviceToken(
        token: String,
        successHandler: (UserResponse?) -> Unit,
        failureHandler: () -> Unit
    ) {
        // The user id comes from preferences; if prefs or userId is null, an empty string is sent
        // together with the fixed "Android" platform label.
        RetroClient.getNetworkClient()
            .putDeviceToken(
                DeviceTokenRequest("Android", token, OlamSportsApplication.prefs?.userId ?: "")
            )
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(
                    call: Call<UserResponse>,
                    response: Response<UserResponse>
                ) {
                    if (response.isSuccessful) {
                        successHandler(response.body())
                    } else {
                        failureHandler()
                    }
                }

                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    failureHandler()
                }

            })
    }


}

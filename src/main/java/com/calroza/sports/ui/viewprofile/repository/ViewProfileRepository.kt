/*
 * Fetches a user's profile by id through the Retrofit client and reports the outcome to callbacks
 * that the caller supplies. The request is enqueued, so getUserDetailById returns at once and a
 * handler runs later, when the call completes. The companion's synchronized instance getter hands
 * out one shared repository.
 */
package com.calroza.sports.ui.viewprofile.repository

import android.util.Log

import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.ProfileDataResponse

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewProfileRepository
{
    private val compositeDisposable = CompositeDisposable()

    fun getUserDetailById(id: String, successHandler: (ProfileDataResponse?)-> Unit, failureHandler: ()-> Unit) {
        RetroClient.getNetworkClient().getUserDetail(id)
            .enqueue(object : Callback<ProfileDataResponse> {
                override fun onResponse(
                    call: Call<ProfileDataResponse>,
                    response: Response<ProfileDataResponse>
                ) {
                    if (response.isSuccessful) {
                        Log.d("===>Success", response.body()?.message.toString())
                        // A successful status passes the body on, but that body may still be null.
                        successHandler(response.body())
                    } else {
                        // The failure handler runs only when an error body is present; otherwise
                        // neither handler is called.
                        if (response.errorBody() != null) {
                            Log.d("===>Failure", response.errorBody().toString())
                            failureHandler()
                        }
                    }

                }

                // Retrofit calls this, rather than onResponse, when the request gets no HTTP
                // response at all.
                override fun onFailure(call: Call<ProfileDataResponse>, t: Throwable) {
                    Log.d("===>Failure", "fail")
                    failureHandler()
                }
            })
    }

    companion object {

        private var viewProfileRepository: ViewProfileRepository? = null
        val instance: ViewProfileRepository
            /**
             * The getter is synchronized, so concurrent first calls still create only one
             * repository.
             */
            @Synchronized get() {
                if (viewProfileRepository == null) {
                    if (viewProfileRepository == null) {
                        viewProfileRepository = ViewProfileRepository()
                    }
                }
                return viewProfileRepository ?: throw NullPointerException()
            }
    }
}

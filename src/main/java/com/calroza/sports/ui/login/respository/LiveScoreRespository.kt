/*
 * Wraps two asynchronous Retrofit calls made through RetroClient, one for live scores and one for
 * upcoming matches, each keyed by a type and a series id. Results go back only through the lambdas
 * the caller passes in: the success handler gets the parsed GenericResponse body, which may be
 * null, and the failure handler runs on a non-2xx status or a transport error. A synchronized
 * companion accessor creates one shared instance on first use and returns it afterwards.
 */
package com.calroza.sports.ui.login.respository

import android.util.Log

import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.GenericResponse

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveScoreRespository {

private var compositeDisposable = CompositeDisposable()

    companion object {
        private var liveScoreRepository: LiveScoreRespository? = null
        @Synchronized
        fun getInstance(): LiveScoreRespository {
            // Because the method is synchronized, two threads cannot each create an instance on
            // first access.
            if (liveScoreRepository == null) {
                liveScoreRepository = LiveScoreRespository()
            }
            return liveScoreRepository!!
        }
    }

    fun getLiveScores(
        type:String,
        seriesId:String,
        successHandler: (GenericResponse?) -> Unit,
        failureHandler: () -> Unit
    ) {
        // enqueue returns at once, and exactly one of the two handlers runs later from the
        // callback.
        RetroClient.getNetworkClient().getLiveSocres(type,seriesId).enqueue(object : Callback<GenericResponse> {
            override fun onResponse(
                call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // isSuccessful covers status codes 200 to 299; any other code reaches
                // failureHandler with no error detail.
                if (response.isSuccessful) {
                    Log.d("===>Success", response.body()?.message.toString())
                    successHandler(response.body())

                } else failureHandler()
            }

            // Network errors and body conversion errors land here, and the Throwable is not passed
            // on.
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                Log.d("===>Failure", "fail")
                failureHandler()
            }
        })
    }
    /**
     * Follows the same flow as getLiveScores and differs only in the endpoint it calls.
     */
    fun getUpcomingMatches(
        type:String,
        seriesId:String,
        successHandler: (GenericResponse?) -> Unit,
        failureHandler: () -> Unit
    ) {
        RetroClient.getNetworkClient().getUpcomingMatches(type,seriesId).enqueue(object : Callback<GenericResponse> {
            override fun onResponse(
                call: Call<GenericResponse>, response: Response<GenericResponse>) {
                if (response.isSuccessful) {
                    Log.d("===>Success", response.body()?.message.toString())
                    successHandler(response.body())

                } else failureHandler()
            }

            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                Log.d("===>Failure", "fail")
                failureHandler()
            }
        })
    }
}

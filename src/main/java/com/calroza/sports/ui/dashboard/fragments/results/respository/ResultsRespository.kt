/*
 * Fetches one page of results for a type and series id through the shared network client and
 * reports the outcome through two callbacks instead of a return value. A single instance is
 * created lazily and reused by every caller. Non-successful responses and transport failures both
 * end in the same no-argument failure handler, so callers cannot tell them apart.
 */
package com.calroza.sports.ui.dashboard.fragments.results.respository

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.GenericResponse
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultsRespository {
    // CompositeDisposable - It's a disposable container that can hold onto multiple other Disposables.
    private val compositeDisposable: CompositeDisposable

    // singleTon Respository..
    companion object {
        private var resultsRespository: ResultsRespository? = null

        @Synchronized
        fun getInstance() = resultsRespository ?: ResultsRespository().also { resultsRespository = it }
    }

    init {
        compositeDisposable = CompositeDisposable()
    }

    fun getResults(
        type: String, seriesId: String, successHandler: (data: GenericResponse?) -> Unit,
        failureHandler: () -> Unit, page: Int
    ) {
        RetroClient.getNetworkClient().getResults(type, seriesId, page).enqueue(object :
            Callback<GenericResponse> {
            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                if (response.isSuccessful) {
                    Log.d("===>Success", response.body()?.message.toString())
                    // The body can be null even on a successful response, so the success handler
                    // takes a nullable value.
                    successHandler(response.body())
                } else {
                    failureHandler()
                }

            }

            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                Log.d("===>Failure", "fail");
                failureHandler()
            }
        })
    }
}

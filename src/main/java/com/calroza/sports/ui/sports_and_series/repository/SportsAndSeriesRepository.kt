/*
 * Fetches a series list for a given type over the network and reports the outcome through two
 * caller-supplied lambdas instead of a return value. getSeries enqueues the Retrofit call, so it
 * returns at once and a handler runs later from the Retrofit callback. One shared instance is
 * created lazily by the companion getter.
 */
package com.calroza.sports.ui.sports_and_series.repository

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.serieslist.SeriesListResponse
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SportsAndSeriesRepository {

    private val compositeDisposable = CompositeDisposable()

    fun getSeries(type:String,successHandler:(SeriesListResponse?)->Unit,
                         failureHandler:()-> Unit){
        // A successful response hands its body, which may be null, to successHandler. A transport
        // failure or an error response with an error body calls failureHandler.
        RetroClient.getNetworkClient().getSeries(type).enqueue(object: Callback<SeriesListResponse> {
            override fun onFailure(call: Call<SeriesListResponse>, t: Throwable) {
                Log.d("===>Failure", "fail");
                failureHandler()
            }

            override fun onResponse(call: Call<SeriesListResponse>, response: Response<SeriesListResponse>) {
                if (response.isSuccessful()){
                    Log.d("===>Success", response.body()?.message.toString())

                    successHandler(response.body())

                }else if (response.errorBody()!=null){
                    Log.d("===>Failure", response.errorBody().toString())
                    failureHandler()
                }

            }

        } )


    }

    companion object {

        private var sportsAndSeriesRepository: SportsAndSeriesRepository? = null

        val instance: SportsAndSeriesRepository
            @Synchronized get() {
                if (sportsAndSeriesRepository == null) {
                    sportsAndSeriesRepository = SportsAndSeriesRepository()
                }
                return sportsAndSeriesRepository ?: throw NullPointerException()
            }
    }
}

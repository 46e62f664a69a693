/*
 * Wraps three prediction endpoints of the network client in callback-style calls. Each method gets
 * a client from RetroClient, enqueues the call asynchronously and sends the outcome to one of two
 * handlers. A 2xx response passes its possibly null body to successHandler, while a non-2xx status
 * or a transport failure calls failureHandler with no detail. The companion object hands out one
 * shared instance.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions.repo

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.responses.PredictionPayload
import com.calroza.sports.responses.PredictionResponse
import com.calroza.sports.responses.PredictionResultResponse
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PredictionRepository {

    private val compositeDisposable: CompositeDisposable

    init {
        compositeDisposable = CompositeDisposable()
    }

    /**
     * Requests the user's overall prediction for matchId; the body is passed on even when null, so
     * callers must handle an empty 2xx reply.
     */
    fun getUsersOverallPrediction(
        matchId: String,
        successHandler: Function1<GenericResponse?, Unit>,
        failureHandler: Function0<Unit>
    ) {

        val retrofitAPIs = RetroClient.getNetworkClient()
        retrofitAPIs.getuserOverallPrediction(matchId)
            .enqueue(object : Callback<GenericResponse> {
                override fun onResponse(
                    call: Call<GenericResponse>,
                    response: Response<GenericResponse>
                ) {
                    // isSuccessful holds only for status codes 200 to 299; a 404, for example,
                    // goes to failureHandler and its error body is not read.
                    if (response.isSuccessful) {
                        // With an empty body the ?. chain yields null, and toString logs the text
                        // null instead of throwing.
                        Log.d("===>Success", response.body()?.message.toString())
                        successHandler(response.body())
                    } else {
                        failureHandler()
                    }
                }

                // Reached when no HTTP response arrives at all, such as a timeout or no network;
                // the Throwable is dropped.
                override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                    Log.d("===>Failure", "fail")
                    failureHandler()
                }
            })

    }//end of method


    /**
     * Sends the user's prediction payload; the handlers behave as in getUsersOverallPrediction.
     */
    fun postPredictionData(
        predictiondata: PredictionPayload,
        successHandler: Function1<PredictionResponse?, Unit>,
        failureHandler: Function0<Unit>
    ) {

        val retrofitAPIs = RetroClient.getNetworkClient()
        retrofitAPIs.postUsersPrediction(predictiondata)
            .enqueue(object : Callback<PredictionResponse> {
                override fun onResponse(
                    call: Call<PredictionResponse>,
                    response: Response<PredictionResponse>
                ) {
                    if (response.isSuccessful) {
                        Log.d("===>Success", response.body()?.message.toString())
                        successHandler(response.body())
                    } else {
                        failureHandler()
                    }
                }

                override fun onFailure(call: Call<PredictionResponse>, t: Throwable) {
                    Log.d("===>Failure", "fail")
                    failureHandler()
                }
            })

    }//end of method


    /**
     * Fetches how the user's prediction for matchId turned out, with the same success and failure
     * routing.
     */
    fun getPredictionResult(
        matchId: String,
        successHandler: Function1<PredictionResultResponse?, Unit>,
        failureHandler: Function0<Unit>
    ) {

        val retrofitAPIs = RetroClient.getNetworkClient()
        retrofitAPIs.getUserPredicitonResult(matchId)
            .enqueue(object : Callback<PredictionResultResponse> {
                override fun onResponse(
                    call: Call<PredictionResultResponse>,
                    response: Response<PredictionResultResponse>
                ) {
                    if (response.isSuccessful) {
                        Log.d("===>Success", response.body()?.message.toString())
                        successHandler(response.body())
                    } else {
                        failureHandler()
                    }

                }

                override fun onFailure(call: Call<PredictionResultResponse>, t: Throwable) {
                    Log.d("===>Failure", "fail")
                    failureHandler()
                }
            })

    }//end of method

    companion object {

        private var predictionRepository: PredictionRepository? = null

        val instance: PredictionRepository
            @Synchronized get() {
                if (predictionRepository == null) {
                    predictionRepository = PredictionRepository()
                }
                // The !! cannot fail, since the field was set just above under the same lock and
                // is never cleared.
                return predictionRepository!!
            }
    }
}

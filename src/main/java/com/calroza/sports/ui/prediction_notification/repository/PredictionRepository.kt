/*
 * Fetches upcoming predictions from the network client and reports the outcome through callbacks
 * the caller passes in. Callers get the shared instance from getInstance and then call
 * getUpcomingPredictions, which queues the request asynchronously and returns at once.
 */
package com.calroza.sports.ui.prediction_notification.repository

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.UpcomingPredictionResponse
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PredictionRepository {

  private var compositeDisposable: CompositeDisposable

  companion object {
    private var predictionRepository: PredictionRepository? = null
    /**
     * Locked on the companion, so concurrent first calls still create just one instance.
     */
    @Synchronized
    fun getInstance(): PredictionRepository {
      if (predictionRepository == null) {
        if (predictionRepository == null) {
          predictionRepository =
              PredictionRepository()
        }
      }
      // The field is already assigned above; the elvis only turns the nullable field into a
      // non-null return value.
      return predictionRepository ?: throw NullPointerException()
    }
  }


  init {
    compositeDisposable = CompositeDisposable()
  }

  fun getUpcomingPredictions(
      successHandler: (UpcomingPredictionResponse?) -> Unit,
      failureHandler: () -> Unit
  ) {

    val call = RetroClient.getNetworkClient().getUpcomingPredictions()
    call.enqueue(object : Callback<UpcomingPredictionResponse> {

      override fun onFailure(call: Call<UpcomingPredictionResponse>, t: Throwable) {
        Log.d("===>Failure", "fail")
        failureHandler()
      }

      override fun onResponse(
          call: Call<UpcomingPredictionResponse>,
          response: Response<UpcomingPredictionResponse>
      ) {
        if (response.isSuccessful) {
          Log.d("===>Success", response.body()?.message.toString())
          // A successful response can still carry no body, so the handler takes a nullable value.
          successHandler(response.body())

        } else if (response.errorBody() != null) {
          Log.d("===>Failure", "" + response.errorBody()?.toString())
          failureHandler()
        }
      }
    })
  }
}

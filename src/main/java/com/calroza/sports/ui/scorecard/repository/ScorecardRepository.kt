/*
 * Fetches a match scorecard over the network and reports the result through two plain callbacks.
 * Callers get one shared instance from getInstance, and each getMatchScorecard call enqueues one
 * asynchronous request whose callback invokes exactly one handler.
 */
package com.calroza.sports.ui.scorecard.repository

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScorecardRepository {
  private var compositeDisposable: CompositeDisposable? = CompositeDisposable()


  companion object {
    private var scorecardRepository: ScorecardRepository? = null

    // Synchronized so that two threads making the first call at the same time cannot each build an
    // instance.
    @Synchronized
    fun getInstance(): ScorecardRepository {
      if (scorecardRepository == null) {
        scorecardRepository = ScorecardRepository()
      }

      return scorecardRepository!!
    }
  }

  fun getMatchScorecard(matchId: String, type: String, successHandler: (scoreDetail: ScoreDetail?) -> Unit, failureHandler: () -> Unit) {
    RetroClient.getNetworkClient().getScoreCardDetails(type, matchId).enqueue(object : Callback<ScoreDetail> {
      override fun onResponse(call: Call<ScoreDetail>, response: Response<ScoreDetail>) {
        // Any 2xx status counts as success, so an empty body reaches successHandler as null, while
        // a 404 goes to failureHandler.
        if (response.isSuccessful) {
          Log.d("===>Success", response.body()?.message.toString())
          successHandler(response.body())
        } else {
          failureHandler()
        }
      }

      override fun onFailure(call: Call<ScoreDetail>, t: Throwable) {
        Log.d("===>Failure", "fail")
        failureHandler()
      }
    })
  }
}

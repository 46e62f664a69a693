/*
 * Fetches leaderboard details asynchronously and reports the outcome through caller-supplied
 * callbacks. getInstance lazily creates one shared instance. Each request ends in exactly one
 * handler call: success with the body for a successful status, failure otherwise.
 */
package com.calroza.sports.ui.dashboard.fragments.leaderboard.repo

import android.util.Log
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.LeaderBoardResponse
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaderboardRepositroy {

    companion object {
        private var leaderboardRepositroy: LeaderboardRepositroy? = null
        @Synchronized
        fun getInstance(): LeaderboardRepositroy {
            if (leaderboardRepositroy == null) {
                leaderboardRepositroy = LeaderboardRepositroy()
            }
            return leaderboardRepositroy!!
        }
    }

    private val compositeDisposable = CompositeDisposable()

    fun getLeaderBoardDetails(searchString: String,  successHandler: (response: LeaderBoardResponse?
    ) -> Unit, failureHandler:
    () -> Unit) {

        RetroClient.getNetworkClient().getLeaderBoardDetails(searchString).enqueue(
            object : Callback<LeaderBoardResponse> {
                override fun onResponse(call: Call<LeaderBoardResponse>, response: Response<LeaderBoardResponse>) {

                    // Success covers HTTP 2xx codes, and the body passed on may still be null.
                    if (response.isSuccessful) {
                        Log.d("===>Success",response.body()?.message.toString())
                        successHandler(response.body())

                    } else {
                        // Error statuses carry no details to the caller, since the handler takes
                        // no arguments.
                        failureHandler()
                    }
                }

                override fun onFailure(call: Call<LeaderBoardResponse>, t: Throwable) {
                    Log.d("===>Failure","fail")
                    failureHandler()

                }
            })
    }

}

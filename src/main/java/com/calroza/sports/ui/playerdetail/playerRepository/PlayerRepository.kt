/*
 * Fetches one player's details over the cricket API client through a single shared repository
 * instance. getPlayerDetail starts an asynchronous call and reports back only through the two
 * handlers: success with a non-null body, or failure with no detail.
 */
package com.calroza.sports.ui.playerdetail.playerRepository

import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.ui.playerdetail.model.PlayerDetailResponse

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerRepository {
    private var compositeDisposable = CompositeDisposable()
    companion object {
        private var playerRespository: PlayerRepository? = null

        // Lazily creates the shared instance on first access; @Synchronized keeps concurrent first
        // callers from each building their own.
        val instance: PlayerRepository
            @Synchronized get() {
                if (playerRespository == null) {
                    playerRespository = PlayerRepository()
                }
                // The field is a mutable var, so Kotlin cannot smart-cast it. The elvis only
                // supplies the non-null type, since it was assigned just above.
                return playerRespository ?: throw NullPointerException()
            }
    }

    fun getPlayerDetail(playerId : String, successHandler: (PlayerDetailResponse) -> Unit,
                      failureHandler: () -> Unit) {
        // With no prefs or no stored token, the request still goes out with an empty token.
        var token = OlamSportsApplication.prefs?.cric_accesstoken ?: ""
        RetroClient.getCricApiClient().getPlayerStats(token,playerId).enqueue(object: Callback<PlayerDetailResponse>{
            override fun onFailure(call: Call<PlayerDetailResponse>, t: Throwable) {
                failureHandler.invoke()
            }
            override fun onResponse(call: Call<PlayerDetailResponse>, response: Response<PlayerDetailResponse>) {
                if (response.isSuccessful) {
                    val detailOfPlayer = response.body()
                    // A successful status with an empty body is treated the same as a failure.
                    if (detailOfPlayer != null) {
                        successHandler.invoke(detailOfPlayer)
                    } else {
                        failureHandler.invoke()
                    }
                } else {
                    failureHandler.invoke()
                }
            }
        })
    }

}

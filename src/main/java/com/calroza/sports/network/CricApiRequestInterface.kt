package com.calroza.sports.network

import com.calroza.sports.ui.playerdetail.model.PlayerDetailResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * This is cricapi network interface
 */
interface CricApiRequestInterface {

    /*
    * This call is used to get player stats data
    * */
    @GET("playerStats")
    fun getPlayerStats(@Query("apikey") apikey: String, @Query("pid") playerId: String): Call<PlayerDetailResponse>
}

/*
 * Fetches live scores and then upcoming fixtures for a type and series through the repository
 * singleton, publishing each response into its own LiveData and any failure into the inherited
 * apiError. The inherited isLoading flag is cleared only when the fixtures call succeeds or when
 * either call fails, so one loading span covers both requests.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.ui.login.respository.LiveScoreRespository

class LiveScoresViewmodel: BaseViewModel(){
    var livescoredata: MutableLiveData<GenericResponse?> = MutableLiveData()
    var fixturesdata: MutableLiveData<GenericResponse?> = MutableLiveData()


    fun makeLoading(){
        isLoading.value = true
    }

    fun loadLiveScores(type : String, seriesId : String){
        LiveScoreRespository.getInstance().getLiveScores(type, seriesId, {apiResponse ->
            livescoredata.value = apiResponse
            // Upcoming fixtures are fetched once the live scores have arrived
            loadNextMatches(type, seriesId)

        }, {
            // A failed live-scores call never starts the fixtures call, so the loading flag must
            // be cleared here or it would stay true.
            apiError.value = UIConstants.networkerrorRespose
            isLoading.value = false })
    }

    fun loadNextMatches(type : String, seriesId : String) {
        LiveScoreRespository.getInstance().getUpcomingMatches(type, seriesId, {apiResponse ->
            fixturesdata.value = apiResponse
            isLoading.value = false

        }, {
            apiError.value = UIConstants.networkerrorRespose
            isLoading.value = false })

    }
}

/*
 * Loads leaderboard data through the shared repository and exposes it as LiveData. Each load sets
 * either leaderboarddata to the response or apiError to a network error message, then clears
 * isLoading.
 */
package com.calroza.sports.ui.dashboard.fragments.leaderboard.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.LeaderBoardResponse
import com.calroza.sports.ui.dashboard.fragments.leaderboard.repo.LeaderboardRepositroy

class LeaderboardViewModel : BaseViewModel() {

    var leaderboarddata = MutableLiveData<LeaderBoardResponse>()

    /*
    * For load Leaderboard Details method
    * */
    fun loadLeaderboardDetails(searchString : String) {
        // Both handlers assign LiveData values directly, which relies on the repository's
        // callbacks running on the main thread.
        LeaderboardRepositroy.getInstance().getLeaderBoardDetails(searchString,{
            response ->

            leaderboarddata.value=response
            isLoading.value = false

        },{
            apiError.value = UIConstants.networkerrorRespose
            isLoading.value = false

        })



    }
}

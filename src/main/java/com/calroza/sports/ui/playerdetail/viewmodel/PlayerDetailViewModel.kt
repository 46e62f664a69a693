/*
 * Loads one player's details for observers: it queries the shared PlayerRepository, then publishes
 * the response to playerData or an error to apiError, clearing isLoading on both paths.
 */
package com.calroza.sports.ui.playerdetail.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.ui.playerdetail.model.PlayerDetailResponse
import com.calroza.sports.ui.playerdetail.playerRepository.PlayerRepository

class PlayerDetailViewModel: BaseViewModel() {
    var playerData : MutableLiveData<PlayerDetailResponse> = MutableLiveData()

    fun getPlayerDetail(playerId: String){
        PlayerRepository.instance.getPlayerDetail(playerId, {
            playerData.value = it
            isLoading.value = false
        }, {
            // Network errors, error statuses and empty bodies all surface as this one message.
            apiError.value = UIConstants.networkerrorRespose
            isLoading.value = false
        })
    }
}

/*
 * Exposes the upcoming-predictions response and loading state as LiveData for the activity.
 * loadPredictions asks the repository singleton for data. The success callback publishes the
 * response before clearing isLoading. The failure callback posts a fixed network error message to
 * apiError and also clears isLoading, so the spinner stops in both cases.
 */
package com.calroza.sports.ui.prediction_notification.ViewModel

import android.arch.lifecycle.MutableLiveData

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.ui.prediction_notification.repository.PredictionRepository

class PredictionNotificationViewModel:BaseViewModel(){
    var predictionsData: MutableLiveData<UpcomingPredictionResponse> = MutableLiveData()

    fun makeLoading(){
        isLoading.value = true
    }

    fun loadPredictions(){
        val repo = PredictionRepository.getInstance()
        repo.getUpcomingPredictions(
                {response ->
                    predictionsData.value = response
                    isLoading.value = false
                },
                {
                    apiError.value = UIConstants.networkerrorRespose
                    isLoading.value = false
                }
        )
    }
}

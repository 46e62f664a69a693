/*
 * Exposes prediction data to the UI as LiveData. Each loader calls the shared PredictionRepository
 * and, in its callbacks, stores the response body in the matching LiveData or sets apiError to the
 * network error constant. makeLoading sets isLoading to true, and the post and result callbacks
 * set it back to false.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.util.Log
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.responses.PredictionPayload
import com.calroza.sports.responses.PredictionResponse
import com.calroza.sports.responses.PredictionResultResponse
import com.calroza.sports.ui.scorecard.fragments.predictions.repo.PredictionRepository
import com.calroza.sports.ui.scorecard.model.ScoreDetail

class PredictionViewModel : BaseViewModel() {

    var predictionsdata: MutableLiveData<GenericResponse> = MutableLiveData()
    var predictionResultData: MutableLiveData<PredictionResultResponse> = MutableLiveData()
    var scorecardData: MutableLiveData<ScoreDetail> = MutableLiveData()
    var predictionresponse : MutableLiveData<PredictionResponse> = MutableLiveData()

    fun postPredictionData(predictiondata : PredictionPayload){

        PredictionRepository.instance.postPredictionData(predictiondata,
            {
                // This is null when the server answered 2xx with an empty body, so observers must
                // expect null too.
                predictionresponse.value = it
                isLoading.value = false
            },
            {
                // The repository reports failures without detail, so every error maps to this one
                // message.
                apiError.value = UIConstants.networkerrorRespose
                isLoading.value = false

            })

    }

    /**
     * Only raises the loading flag and starts no request.
     */
    fun makeLoading(){
        isLoading.value=true
    }

    fun loadPredictions(matchId: String){

        PredictionRepository.instance.getUsersOverallPrediction(
            matchId,
            {
                predictionsdata.value = it
                Log.d("===>pred",it?.message.toString())
            },
            {
                apiError.value = UIConstants.networkerrorRespose
                isLoading.value = false
            }

            )


    }

    /**
     * Result and error land in predictionResultData or apiError, and both paths clear isLoading.
     */
    fun loadUserPredictionResult(matchId: String){

        PredictionRepository.instance.getPredictionResult(matchId,
            {
                predictionResultData.value = it
                isLoading.value = false
            }, {
                apiError.value = UIConstants.networkerrorRespose
                isLoading.value = false
            }
        )

    }


}

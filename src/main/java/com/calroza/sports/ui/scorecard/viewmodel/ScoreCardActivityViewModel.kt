/*
 * Loads a scorecard through the shared repository and publishes the outcome as LiveData for a
 * screen to observe. The detail goes into scorecardData, or a network error message goes into
 * apiError, and isLoading is cleared in both cases.
 */
package com.calroza.sports.ui.scorecard.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.ui.scorecard.repository.ScorecardRepository

class ScoreCardActivityViewModel : BaseViewModel() {

  var scorecardData: MutableLiveData<ScoreDetail> = MutableLiveData()

  fun loadScorecard(type: String, id: String) {
    ScorecardRepository.getInstance().getMatchScorecard(
        id, type,
        successHandler = {
          scorecardData.value = it
          isLoading.value = false
        },
        failureHandler = {
          apiError.value = UIConstants.networkerrorRespose
          isLoading.value = false
        }
    )
  }
}

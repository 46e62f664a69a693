/*
 * Holds the scorecard details delivered by the host activity, which TeamsFragment observes to
 * build its team lists.
 */
package com.calroza.sports.ui.scorecard.fragments.teams

import android.arch.lifecycle.MutableLiveData

import com.calroza.sports.BaseViewModel
import com.calroza.sports.ui.scorecard.model.ScoreDetail

class TeamsViewModel : BaseViewModel() {
    var scorecardData = MutableLiveData<ScoreDetail>()
}

/*
 * Exposes two LiveData streams of results, one for the first page and one for later pages, both
 * loaded through the shared repository singleton. Only the first-page load clears isLoading, on
 * success and on failure. Both loads post the same network error message to apiError when they
 * fail.
 */
package com.calroza.sports.ui.dashboard.fragments.results.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.ui.dashboard.fragments.results.respository.ResultsRespository

class ResultsViewModel : BaseViewModel() {
    var resultsdata = MutableLiveData<GenericResponse>()
    var resultsNextdata = MutableLiveData<GenericResponse>()

    fun loadResultsNextData(type: String, seriesId: String, page: Int) {
        ResultsRespository.getInstance().getResults(
            type, seriesId,
            { data -> resultsNextdata.value = data },
            { this.apiError.value = UIConstants.networkerrorRespose },
            page
        )
    }

    fun loadResults(type: String, seriesId: String, page: Int) {
        ResultsRespository.getInstance().getResults(
            type, seriesId,
            { data -> resultsdata.value = data; isLoading.value = false },
            { this.apiError.value = UIConstants.networkerrorRespose; isLoading.value = false },
            page
        )
    }
}

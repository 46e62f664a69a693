/*
 * Exposes the series list and the loading and error state to observers, filling them from
 * SportsAndSeriesRepository. Either callback clears isLoading, but loadSeries never sets it, so
 * makeLoading raises it.
 */
package com.calroza.sports.ui.sports_and_series.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.serieslist.SeriesListResponse
import com.calroza.sports.ui.sports_and_series.repository.SportsAndSeriesRepository

class SeriesViewModel : BaseViewModel() {

    var seriesData: MutableLiveData<SeriesListResponse>
         = MutableLiveData()

    fun makeLoading() {
        isLoading.value = true
    }



    /**
     * The success lambda stores the possibly null response in seriesData. The failure lambda
     * stores UIConstants.networkerrorRespose in apiError.
     */
    fun loadSeries(type:String) {
        val repository = SportsAndSeriesRepository.instance
        repository.getSeries(type,{ response ->
            seriesData.value = response
            isLoading.value = false
        },{ -> apiError.value = UIConstants.networkerrorRespose ;
            isLoading.value = false

        } )


    }
}

/*
 * Forwards dashboard requests to the shared DashboardRepository instance. A fetched cricket key is
 * stored in app preferences, while push-token results are only logged.
 */
package com.calroza.sports.ui.dashboard.viewmodel

import android.util.Log

import com.calroza.sports.BaseViewModel
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.ui.dashboard.repo.DashboardRepository

class DashboardViewModel : BaseViewModel() {

    fun getCricApiResponse(type: String) {
        DashboardRepository.getInstance().getCricApikey(
            type,
            successHandler = {
                Log.d("===>success", "true")
                it?.let {
                    // A null body skips this; otherwise entity overwrites the stored
                    // cric_accesstoken, and nothing is saved if prefs is null.
                    OlamSportsApplication.prefs?.cric_accesstoken = it.entity
                }

            },
            failureHandler = {
                Log.d("===>failure", "false")
            }
        )
    }
    /**
     * Neither outcome is saved or reported back, so a failed registration is only visible in the
     * log.
     */
    fun putDeviceToken(token:String){
        DashboardRepository.getInstance().putDeviceToken(token,
            successHandler = {
                Log.d("===>successPush", "true")
            },
            failureHandler = {
                Log.d("===>failurePush", "false")
            }
        )
    }
}

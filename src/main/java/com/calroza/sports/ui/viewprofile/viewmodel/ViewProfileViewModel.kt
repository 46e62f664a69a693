/*
 * Holds the profile screen's state. The view loads a user by id, and the repository's callbacks
 * publish either the response into profileData or a network error message into apiError, clearing
 * isLoading in both cases.
 */
package com.calroza.sports.ui.viewprofile.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseViewModel
import com.calroza.sports.responses.ProfileDataResponse
import com.calroza.sports.ui.viewprofile.repository.ViewProfileRepository

class ViewProfileViewModel : BaseViewModel() {

    var profileData: MutableLiveData<ProfileDataResponse> = MutableLiveData()

    fun makeLoading() {
        isLoading.setValue(true)
    }

    fun getUserDetailById(id: String){
        ViewProfileRepository.instance.getUserDetailById(id,
            { data ->
                profileData.value = data
                // Assigning value must happen on the main thread, which is where Retrofit delivers
                // enqueue callbacks on Android.
                isLoading.value = false
            },
            {
                apiError.value = UIConstants.networkerrorRespose
                isLoading.value = false
            }
        )
    }
}

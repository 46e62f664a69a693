package com.calroza.sports.ui.login.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.calroza.sports.responses.login.UserResponse
import com.calroza.sports.ui.login.model.AzureLoginResponse
import com.calroza.sports.ui.login.respository.LoginRespository

/**
 * View Model for all the login activity operations.
 */
class LoginViewModel : ViewModel() {

    /**
     * Do the Login operation and return the [MutableLiveData] as a response.
     * @param accessToken [String] nullable value
     * @return [MutableLiveData] of [AzureLoginResponse] nullable
     */
    fun doLogin(accessToken: String?): MutableLiveData<AzureLoginResponse>? {
        // Stays null when no token is given, so callers must handle a null result and the
        // repository is never called.
        var azureLoginResponseMutableLiveData: MutableLiveData<AzureLoginResponse>? = null
        if (accessToken != null) {
            azureLoginResponseMutableLiveData = LoginRespository.getInstance().doLogin(accessToken)
        }
        return azureLoginResponseMutableLiveData
    }

    /**
     * Do the Login operation internally with request to the backend.
     * @param username [String]
     * @param password [String]
     * @return [MutableLiveData] of [UserResponse]
     */
    fun doInternalLogin(username: String, password: String): MutableLiveData<UserResponse>? {
        // Goes straight to the repository with no checks; the result may be null, as its type
        // allows.
        return LoginRespository.getInstance().doInternalLogin(username, password)
    }
}

/*
 * Runs two login requests and returns each result as a new MutableLiveData before the request
 * finishes. One call sends a token through NetworkClient to fetch the user's profile details, and
 * the other sends a username and password through RetroClient to get a UserResponse. Both post the
 * body on success and post null on a non-2xx status or a failure, so observers must read null as a
 * failed login. A synchronized companion accessor creates one shared instance on first use and
 * returns it afterwards.
 */
package com.calroza.sports.ui.login.respository

import android.arch.lifecycle.MutableLiveData

import com.calroza.sports.network.NetworkClient
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.responses.login.UserResponse
import com.calroza.sports.ui.login.model.AzureLoginResponse

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRespository {
    private var compositeDisposable = CompositeDisposable()
    fun doLogin(token: String): MutableLiveData<AzureLoginResponse>? {
        // Each call gets its own LiveData, so a caller observes only its own request.
        val loginRes: MutableLiveData<AzureLoginResponse> = MutableLiveData()
        NetworkClient.getNetworkClient().getAzureLoginDtails(token).enqueue(object : Callback<AzureLoginResponse> {
            override fun onResponse(
                call: Call<AzureLoginResponse?>,
                response: Response<AzureLoginResponse?>
            ) {
                if (response.isSuccessful) {
                    // postValue may be called from any thread, and observers receive the value on
                    // the main thread.
                    loginRes.postValue(response.body())
                } else loginRes.postValue(null)
            }

            override fun onFailure(call: Call<AzureLoginResponse?>, t: Throwable) {
                loginRes.postValue(null)
            }
        })
        // This is returned right away and stays empty until the callback posts a value.
        return loginRes
    }

    fun doInternalLogin(username: String, password: String): MutableLiveData<UserResponse>? {
        val loginRes: MutableLiveData<UserResponse> = MutableLiveData()
        RetroClient.getNetworkClient().login(username,password).enqueue(object : Callback<UserResponse> {
            override fun onResponse(
                call: Call<UserResponse?>,
                response: Response<UserResponse?>
            ) {
                if (response.isSuccessful) {
                    loginRes.postValue(response.body())
                } else loginRes.postValue(null)
            }

            override fun onFailure(call: Call<UserResponse?>, t: Throwable) {
                loginRes.postValue(null)
            }
        })
        return loginRes
    }

    companion object {
        private var loginRepository: LoginRespository? = null
        @Synchronized
        fun getInstance(): LoginRespository {
            if (loginRepository == null) {
                loginRepository = LoginRespository()
            }
            return loginRepository!!
        }
    }
}

/*
 * Base ViewModel that exposes a loading flag and an error message as LiveData for screens to
 * observe.
 */
package com.calroza.sports

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    var isLoading = MutableLiveData<Boolean>()
    var apiError = MutableLiveData<String>()
}

package com.calroza.sports.utils

import android.content.Context
import android.net.ConnectivityManager
import com.calroza.sports.OlamSportsApplication

class NetworkUtils {
    companion object {
        /**
         * True when the device has a connected network. False before the application has
         * started.
         */
        fun isNetworkAvailable(): Boolean {
            val manager = OlamSportsApplication.instance?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
    }
}

/*
 * Turns a request failure into a user-facing message: timeouts and refused connections read as an
 * unresponsive server, other I/O failures as no network, and anything else as the message in the
 * JSON error body, or a generic fallback.
 */
package com.calroza.sports.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * To handle error response in UI
 */
class ErrorParser {
    companion object {
        private fun getErrorMessage(throwable: Throwable?): String? {
            var message: String? = "Error occurred please try again later"
            try {
                // A non-HTTP throwable or a missing or non-JSON body throws and is caught, keeping
                // the default; a body of {"error":{"message":"Expired"}} yields "Expired".
                val rawData = (throwable as HttpException).response()?.errorBody()?.string()
                val jsonObj = JSONObject(rawData)
                val errorObj = jsonObj.getJSONObject("error")
                message = errorObj.getString("message")
            } catch (exception: JSONException) {
                exception.printStackTrace()
            } catch (exception: IOException) {
                exception.printStackTrace()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            message?.let {
                return message
            }

            return message
        }

        fun getError(throwable: Throwable): String? {
            // Both specific cases subclass IOException, so they must come before it.
            return when (throwable) {
                is SocketTimeoutException -> "Server is not responding"
                is ConnectException -> "Server is not responding"
                is IOException -> "Network not available"
                else -> getErrorMessage(throwable)
            }
        }

    }
}

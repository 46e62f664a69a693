/*
 * Wraps two profile network calls behind one shared instance: updateProfile sends an
 * ImageUploadRequest through imageUrlUpdate, and uploadPicture sends a local image file through
 * imageUpload. Both check NetworkUtils.isNetworkAvailable first and, when offline, give
 * failureHandler an IOException carrying UIConstants.internetErrorRespose without making a
 * request. Otherwise each enqueues a Retrofit call, so the result arrives later through a Callback
 * that routes the body to successHandler or a Throwable to failureHandler. Callers get the object
 * from getInstance.
 */
package com.calroza.sports.ui.myprofile.repository

import android.net.Uri
import android.util.Log
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.network.RequestInterface
import com.calroza.sports.network.client.RetroClient
import com.calroza.sports.requests.ImageUploadRequest
import com.calroza.sports.responses.UpdateResponse
import com.calroza.sports.responses.UploadProfilePicResponse
import com.calroza.sports.utils.NetworkUtils
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MyProfileRepository {
    private var compositeDisposable = CompositeDisposable()

    companion object {
        private var myProfileRepository: MyProfileRepository? = null

        // Creates the instance on the first call, and @Synchronized keeps concurrent first calls
        // from each building their own.
        @Synchronized
        fun getInstance(): MyProfileRepository {
            if (myProfileRepository == null)
            {
                myProfileRepository = MyProfileRepository()
            }
            // The !! cannot fail, because the field was set just above while holding the same
            // lock.
            return myProfileRepository!!
        }
    }

    fun updateProfile(imageUploadRequest: ImageUploadRequest, successHandler: (response: UpdateResponse?) -> Unit, failureHandler: (it: Throwable) -> Unit) {
        // When no network is available, failureHandler is called at once.
        if (NetworkUtils.isNetworkAvailable())
        {
            // imageUrlUpdate only builds the Call, and nothing is sent until enqueue.
            val imageResponse = RetroClient.getNetworkClient().imageUrlUpdate(imageUploadRequest)
            // enqueue runs the request asynchronously and returns at once, so updateProfile
            // returns before either handler runs.
            imageResponse.enqueue(object : Callback<UpdateResponse>{
                // Transport errors and response-conversion errors land here with the original
                // Throwable passed through.
                override fun onFailure(call: Call<UpdateResponse>, t: Throwable) {
                    Log.d( "===>Failure", "fail")
                    failureHandler(t)
                }

                override fun onResponse(call: Call<UpdateResponse>, response: Response<UpdateResponse>) {
                    // Only a successful status reaches successHandler; any other status is logged
                    // and reaches failureHandler.
                    if (response.isSuccessful)
                    {
                        Log.d( "===>Success", response.body()?.message.toString())
                        // body() can be null even on a successful status, which is why
                        // successHandler takes a nullable response.
                        successHandler(response.body())
                    }
                    else if (response.errorBody() != null)
                    {
                        Log.d( "===>Failure", "${response.errorBody()}")
                        // HttpException wraps the whole Response, so the caller can still read its
                        // status code and error body.
                        failureHandler(HttpException(response))
                    }
                }
            })
        } else failureHandler(IOException(UIConstants.internetErrorRespose))
    }

    /**
     * A null imageUri returns without calling either handler.
     */
    fun uploadPicture(imageUri: Uri?, successHandler: (response: UploadProfilePicResponse?) -> Unit, failureHandler: (it: Throwable) -> Unit) {
        if (imageUri != null)
        {
            // The Uri's path is used directly as a filesystem path.
            val file = File(imageUri.path)
            // The body is labelled image/png whatever the file's actual format is.
            val body = RequestBody.create(MediaType.parse("image/png"), file)
            // The body is built before this check, so it already exists even when the call ends
            // with the offline failure.
            if (NetworkUtils.isNetworkAvailable())
            {
                val networkClient: RequestInterface = RetroClient.getNetworkClient()
                val uploadRequest = networkClient.imageUpload(body)
                uploadRequest.enqueue(object : Callback<UploadProfilePicResponse> {
                    override fun onFailure(call: Call<UploadProfilePicResponse>, t: Throwable) {
                        Log.d("===>Failure", "fail")
                        failureHandler(t)
                    }

                    override fun onResponse(call: Call<UploadProfilePicResponse>, response: Response<UploadProfilePicResponse>) {
                        // Only a successful status reaches successHandler; any other status is
                        // logged and reaches failureHandler.
                        if (response.isSuccessful)
                        {
                            Log.d("===>Success", response.body()?.message.toString())
                            // As in updateProfile, body() can be null on a successful status.
                            successHandler(response.body())
                        }
                        else if (response.errorBody() != null)
                        {
                            Log.d("===>Failure", "${response.errorBody()}")
                            failureHandler(HttpException(response))
                        }
                    }
                })
            } else failureHandler(IOException(UIConstants.internetErrorRespose))
        }
    }
}

package com.calroza.sports.network

import com.calroza.sports.push.DeviceTokenRequest
import com.calroza.sports.requests.ImageUploadRequest
import com.calroza.sports.responses.CricApiResponse
import com.calroza.sports.responses.GenericResponse
import com.calroza.sports.responses.LeaderBoardResponse
import com.calroza.sports.responses.PredictionPayload
import com.calroza.sports.responses.PredictionResponse
import com.calroza.sports.responses.PredictionResultResponse
import com.calroza.sports.responses.ProfileDataResponse
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.responses.UpdateResponse
import com.calroza.sports.responses.UploadProfilePicResponse
import com.calroza.sports.responses.VersionCheckResponse
import com.calroza.sports.responses.login.UserResponse
import com.calroza.sports.responses.serieslist.SeriesListResponse
import com.calroza.sports.ui.login.model.AzureLoginResponse
import com.calroza.sports.ui.scorecard.model.ScoreDetail

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths are relative to the base URL of the Retrofit instance that creates this. A {type}-style
 * path value fills a single segment, and Retrofit URL-encodes it by default, so a slash inside it
 * does not add a segment.
 */
interface RequestInterface {

    /**
     * This call is used as sign in
     */
    @FormUrlEncoded
    @Headers("osType: mobile")
    @POST("session")
    fun login(@Field("username") username: String, @Field("password") password: String): Call<UserResponse>

    /*
    * This call is to check app version is latest or old
    * */
    @GET("mobile-version")
    fun versionCheck(): Call<VersionCheckResponse>

    /*
    * This call is used to get seriesList
    * */
    @GET("{type}")
    fun getSeries(@Path("type")type: String): Call<SeriesListResponse>

    /*
    * This call is used to get Azure account login details
    * */
    @GET("me")
    fun getAzureLoginDtails(@Header("Authorization") authHeader: String): Call<AzureLoginResponse>

    /*
    * This call is used to get seriesList
    * */
    @GET("{type}")
    fun getSeriesListofType(@Path("type")type: String): Call<SeriesListResponse>
    /*
* This call is used to get fixtures list of a series
* */
    @GET("{type}/fixtures/{seriesid}")
    fun getFixtures(@Path("type")type: String, @Path("seriesid") seriesid: String, @Query("pageNumber") pagenumber: Int): Call<GenericResponse>
    /*
* This call is used to get results list of a series
* */
    @GET("{type}/results/{seriesid}")
    fun getResults(@Path("type")type: String, @Path("seriesid") seriesid: String,@Query("pageNumber") pagenumber: Int): Call<GenericResponse>
    /*
* This call is used to get upcoming Matches list of a series
* */
    @GET("{type}/upcoming-matches-series/{seriesid}")
    fun getUpcomingMatches(@Path("type")type: String, @Path("seriesid") seriesid: String): Call<GenericResponse>
    /*
* This call is used to get the cricapi key
* */
    @GET("{type}/sports/key")
    fun getCricApiKey(@Path("type")type: String): Call<CricApiResponse>
    /*
* This call is used to get score card details of a match
* */
    @GET("{type}/scorecard/{matchId}")
    fun getScoreCardDetails(@Path("type")type: String,@Path("matchId") matchId: String): Call<ScoreDetail>

    /*
* This call is used to get live scores of a series
* */
    @GET("{type}/live-score/{seriesid}")
    fun getLiveSocres(@Path("type")type: String, @Path("seriesid") seriesid: String): Call<GenericResponse>

    /**
     * Shares the user/updateProfile endpoint with imageUrlUpdate. Only the JSON body and the
     * response type differ.
     */
    @PUT("user/updateProfile")
    fun putDeviceToken(@Body deviceTokenRequest:DeviceTokenRequest): Call<UserResponse>

    @GET("prediction/upcoming-predictions")
    fun getUpcomingPredictions(): Call<UpcomingPredictionResponse>
    /**
     * matchId fills the path segment directly after "prediction/".
     */
    @GET("prediction/{matchId}")
    fun getTeamNameandPlayers(@Path("matchId") matchId: String): Call<GenericResponse>

    /**
     * The payload is serialised to the JSON body by the Gson converter.
     */
    @POST("prediction/user-prediction")
    fun postUsersPrediction(@Body savePredictionRequest: PredictionPayload): Call<PredictionResponse>

    @GET("prediction/user-prediction/{matchId}")
    fun getUserPredicitonResult(@Path("matchId") matchId: String): Call<PredictionResultResponse>

    /*
    * This call is used to get overall predictions
    * */
    @GET("prediction/user-partial-prediction/{matchId}")
    fun getuserOverallPrediction(@Path("matchId") matchId: String): Call<GenericResponse>
    /**
     * name is sent as the query parameter "name", URL-encoded by Retrofit.
     */
    @GET("prediction/leaderboard")
    fun getLeaderBoardDetails(@Query("name") name : String): Call<LeaderBoardResponse>

    @GET("user/{userId}")
    fun getUserDetail(@Path("userId") userId: String): Call<ProfileDataResponse>

    /**
     * The part name embeds a filename, so the Content-Disposition reads name="resume_file";
     * filename="image.png". The part's content type comes from the RequestBody.
     */
    @Multipart
    @POST("file")
    fun imageUpload(@Part("resume_file\"; filename=\"image.png") image: RequestBody): Call<UploadProfilePicResponse>

    /**
     * Same endpoint as putDeviceToken. Only the body and the response type differ.
     */
    @PUT("user/updateProfile")
    fun imageUrlUpdate(@Body imageUploadRequest: ImageUploadRequest): Call<UpdateResponse>
}

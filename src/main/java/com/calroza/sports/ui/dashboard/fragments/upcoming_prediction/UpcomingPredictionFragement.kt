/*
 * Shows upcoming predictions in a list fed by a PredictionNotificationViewModel that is created in
 * onCreate. onCreateView inflates the layout, sets up the list and the ad banner, binds an adapter
 * over results and then starts observing. getUpcomingPredictions starts a load when a network is
 * available. Each response clears results and rebuilds it from a JSON map of match id to team
 * array, and marks each entity by whether it starts within 12 hours. It then switches between the
 * list and the empty view. results is changed in place and the adapter is notified, not recreated.
 */
package com.calroza.sports.ui.dashboard.fragments.upcoming_prediction

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.calroza.sports.R
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.prediction_notification.PredictionsAdapter
import com.calroza.sports.ui.prediction_notification.ViewModel.PredictionNotificationViewModel
import com.calroza.sports.utils.BaseFragment
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.DateUtil
import kotlinx.android.synthetic.main.activity_prediction_notification.view.*

class UpcomingPredictionFragement : BaseFragment() {

    var predictionViewModel: PredictionNotificationViewModel? = null
    var upcomingPrediction: View? = null
    // Each inner list holds the entities of one match. This same instance is given to the adapter,
    // so it is cleared and refilled but never reassigned.
    var results = ArrayList<List<EntityObject>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        predictionViewModel = ViewModelProviders.of(this).get(PredictionNotificationViewModel::class.java)
    }

    private fun InitialSetup(upcomingPrediction: View) {
        upcomingPrediction.rv_prediction.layoutManager = LinearLayoutManager(activity)
        upcomingPrediction.rv_prediction.itemAnimator = DefaultItemAnimator()
        var adBanner = upcomingPrediction.upcoming_adBanner
        adSetup(adBanner)
    }

    private fun setUpAdpater() {
        var adapter: PredictionsAdapter? = null
        // With no attached activity the adapter stays null and the list gets no adapter.
        activity?.let { adapter = PredictionsAdapter(this.results, it) }
        upcomingPrediction?.rv_prediction?.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        upcomingPrediction =
            inflater.inflate(R.layout.activity_prediction_notification, container, false)
        // Setup needs the inflated view because it reaches the list and the banner through it.
        upcomingPrediction?.let { InitialSetup(it) }
        setUpAdpater()
        // Observers are attached after the adapter is set, so the first emission has an adapter to
        // notify.
        attachObserver()
        return upcomingPrediction
    }

    companion object {

        fun newInstance(): UpcomingPredictionFragement {
            return UpcomingPredictionFragement()
        }
    }

    private fun makePredictionData(upcomingPredictions: UpcomingPredictionResponse) {
        var entity = upcomingPredictions.entity
        if (entity != null) {
            val matches = entity.matches
            // matches is a JSON object keyed by match id. A missing entity or missing matches
            // leaves results empty, and the empty view is shown.
            val matchIds = if (matches != null) matches.keySet() else null
            if (matchIds != null) {
                val matchIdList = ArrayList(matchIds)
                for (matchId in matchIdList) {
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val teamsJson = matches?.get(matchId)
                    // Keys without a value are skipped
                    if (teamsJson != null) {
                        // Each value must be a JSON array of entities, because Gson's asJsonArray
                        // throws for any other element.
                        val teams: Array<EntityObject> =
                            gson.fromJson<Array<EntityObject>>(
                                teamsJson.asJsonArray.toString(),
                                Array<EntityObject>::class.java
                            )
                        val teamsObject = teams.toList()
                        // The flags are set before the list is added, so the adapter sees them
                        // when it rebinds after the notify below.
                        validate12hourscheck(teamsObject)
                        results.add(teamsObject)
                    }
                }
            }
        }
        // A filled results list makes the list visible and redraws it. An empty one hides the list
        // and shows the empty view.
        if (results.size > 0) {
            upcomingPrediction?.apply {
                upcomingPrediction!!.upcoming_empty_view.visibility = View.GONE

                upcomingPrediction!!.rv_prediction.visibility = View.VISIBLE
                upcomingPrediction!!.rv_prediction.adapter?.notifyDataSetChanged()
            }
        } else {
            upcomingPrediction?.apply {
                upcomingPrediction!!.upcoming_empty_view.visibility = View.VISIBLE
                upcomingPrediction!!.rv_prediction.visibility = View.GONE
            }
        }

    }

    // Tied to the view, so the observers go with it and are not added twice when it is recreated.
    private fun attachObserver() {
        predictionViewModel?.let { predictionNotification ->
            predictionNotification.predictionsData.observe(viewLifecycleOwner, Observer { upcomingRes ->
                if (upcomingRes != null) {
                    // Cleared first so that a repeated emission replaces the earlier matches
                    // instead of adding to them.
                    results.clear()
                    makePredictionData(upcomingRes)
                }
            })

            predictionNotification.isLoading.observe(viewLifecycleOwner, Observer { loading ->
                if (loading != null) {
                    if (loading) showProgress() else hideProgress()
                }
            })
        }
    }
    // Sets isPredictionStarts on each entity from the hours between its start date and the device
    // clock. Entities with a null startDate keep their current value.
    private fun validate12hourscheck(teamsObject: List<EntityObject>) {
        teamsObject.forEach {
            it.startDate?.let { startDate ->
                val hoursToStart =
                    DateUtil.CalculatehoursDifferenceBetweenTwoObjects(
                        DateUtil.getDateFromString(
                            startDate
                        ), DateUtil.getCurrentDeviceDateObject()
                    )

                // The threshold is inclusive. For example, a gap of 15 or exactly 12 hours gives
                // false, and a gap of 5 hours gives true.
                if (hoursToStart >= 12) {
                    it.isPredictionStarts=false
                } else {
                    it.isPredictionStarts = true

                }
            }
        }
    }


    fun getUpcomingPredictions() {
        // With no view model or no network this does nothing, and isLoading is not set.
        if (predictionViewModel != null && NetworkUtils.isNetworkAvailable()) {
            predictionViewModel?.let {
                // isLoading is set before the load so that the observer shows progress. It is not
                // reset here.
                it.isLoading.value = true
                it.loadPredictions()
            }
        }
    }
}

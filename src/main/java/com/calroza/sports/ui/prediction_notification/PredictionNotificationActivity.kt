/*
 * Shows upcoming match predictions in a list fed by PredictionNotificationViewModel. onCreate sets
 * up the RecyclerView and its adapter over the shared results list, starts a load, then observes
 * the view model. Each delivered response is split by match key into groups of EntityObject, and
 * each match gets its started and closed flags from the time left before its start. The list or
 * the empty view is then shown depending on whether any groups are held.
 */
package com.calroza.sports.ui.prediction_notification

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.GsonBuilder
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.prediction_notification.ViewModel.PredictionNotificationViewModel
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.DateUtil
import kotlinx.android.synthetic.main.activity_prediction_notification.*

class PredictionNotificationActivity : BaseActivity() {
   
    var predictionViewModel: PredictionNotificationViewModel? = null
    // Holds one entry per key of the response's matches object, each the list of matches under
    // that key. The same list instance is handed to the adapter, so rows change by mutating it and
    // notifying.
    var results :ArrayList<List<EntityObject>> = java.util.ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMainContentView(R.layout.activity_prediction_notification)
        predictionViewModel = ViewModelProviders.of(this).get(PredictionNotificationViewModel::class.java)
        InitialSetup()
        toolbarSetup()
        setUpAdpater()
        // The load starts before observing. LiveData keeps the last value and delivers it once the
        // activity is started, so a response is not lost through this order.
        getUpcomingPredictions()
        attachObserver()
    }

    private fun attachObserver() {
    if (predictionViewModel != null) {
        // Null values are ignored; every non-null response goes through makePredictionData.
        predictionViewModel!!.predictionsData.observe(this, Observer { response -> response?.let { makePredictionData(it) } })

        predictionViewModel!!.isLoading.observe(this, Observer { loading ->
                if (loading != null) {
                    if (loading)
                        showProgress()
                    else
                        hideprogress()
                }
            })
    }


    }

    private fun makePredictionData(upcomingPredictions: UpcomingPredictionResponse) {

        // Each step is null-checked, so a response missing its entity, matches or keys adds
        // nothing and falls through to the empty-state branch while results is still empty.
        upcomingPredictions.entity?.let { responseEntity ->
            responseEntity.matches?.let { matches ->
                matches.keySet()?.let {
                    val keys = ArrayList(it)
                    for (key in keys) {
                        val gson = GsonBuilder().setPrettyPrinting().create()
                        // Each key's value is re-serialised and parsed by Gson into an
                        // EntityObject array. The flags are set before the list is stored, so rows
                        // see them on first bind.
                        matches.get(key)?.let { element ->
                            val entities = gson.fromJson(element.getAsJsonArray().toString(), Array<EntityObject>::class.java)?.toList()
                            validate12hourscheck(entities)

                            entities?.let {
                                results.add(it)
                            }
                        }
                    }
                }
            }
        }

        // The empty view is chosen by all the groups held in results, not by this response alone.
        if (results.size > 0){
            upcoming_empty_view.visibility= View.GONE
            rv_prediction.visibility = View.VISIBLE
            rv_prediction.adapter?.let {
                it.notifyDataSetChanged()
            }
        }
        else{
            upcoming_empty_view.visibility = View.VISIBLE
            rv_prediction.visibility = View.GONE
        }
    }

    // Marks each match's prediction state from the time left until its start date.
    private fun validate12hourscheck(teamsObject: List<EntityObject>?){
        teamsObject?.let {
            for (item in teamsObject){
                item.startDate?.let{ startdate ->
                    val hoursDifference = DateUtil.CalculatehoursDifferenceBetweenTwoObjects(
                            DateUtil.getDateFromString(startdate),
                            DateUtil.getCurrentDeviceDateObject())

                    // Twelve or more hours away: not started, and closed only if the minute count
                    // is under 30. Under twelve: started, and closed from 30 minutes before the
                    // start on (the minute count is only the part below a whole hour).
                    if (hoursDifference >= 12){
                        // For example, hoursDifference 14 with diff 20 marks the match not started
                        // and closed, while diff 45 leaves it open.
                        item.isPredictionStarts = false
                        val diff =
                                DateUtil.CalculateMinuteDifferenceTwoObjects(
                                        DateUtil.getDateFromString(startdate),
                                DateUtil.getCurrentDeviceDateObject())
                        if (diff >= 30){
                            item.isPredictionClosed = false
                        }
                        else{
                            item.isPredictionClosed = true
                        }
                    }
                    else{
                        item.isPredictionStarts = true
                        // For example, hoursDifference 0 with 20 minutes marks it started and
                        // closed, while hoursDifference 5 leaves it started and open.
                        item.isPredictionClosed = hoursDifference < 1 && DateUtil.CalculateMinuteDifferenceTwoObjects(
                                DateUtil.getDateFromString(startdate),
                                DateUtil.getCurrentDeviceDateObject()) < 30
                    }
                }
            }
        }
    }

    private fun getUpcomingPredictions() {
        // Loading is flagged only when a request is actually sent, so when offline the spinner
        // stays off and no response arrives.
        if (predictionViewModel != null && NetworkUtils.isNetworkAvailable()){
            predictionViewModel?.let {
                it.isLoading?.value = true
            }
            predictionViewModel?.loadPredictions()
        }
        // The adapter is refreshed either way, redrawing whatever results already holds.
        if (rv_prediction.adapter != null)
            rv_prediction.adapter!!.notifyDataSetChanged()
    }

    private fun InitialSetup() {
    rv_prediction.layoutManager =
            LinearLayoutManager(this)
    rv_prediction.itemAnimator =
            DefaultItemAnimator()
    }

    private fun setUpAdpater() {
        val adapter = PredictionsAdapter(results, this)
        rv_prediction.adapter = adapter
    }

    private fun toolbarSetup() {
        tv_title.text = getString(R.string.predictions)
    }

    // Public with a View parameter, the form a layout onClick handler takes.
    fun onBackPress(view: View){
        onBackPressed()
    }

    // Clearing the adapter recycles every row, which stops the rows' countdowns.
    override fun onDestroy() {
        rv_prediction.adapter = null
        super.onDestroy()
    }
}

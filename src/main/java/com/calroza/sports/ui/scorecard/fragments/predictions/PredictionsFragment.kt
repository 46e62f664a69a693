/*
 * Shows a match prediction page inside ScoreCardActivity, in one of three modes: a form for
 * picking a winning team and four player categories, a countdown while predictions are yet to
 * begin, or a results list. Arguments from newInstance pick the mode, and when the page becomes
 * visible, setMenuVisibility or onResume asks PredictionViewModel for either the user's prediction
 * result or the existing predictions. Existing picks are copied into the shared predictionPayload,
 * and then the activity is asked for score card details. Score details handed to the registered
 * PredictionListener go into scorecardData and fill the team tabs. Player picks return from
 * ChoosePlayerActivity under request codes 1 to 4 and land in the same payload, which
 * onPredictionSaveClick posts with the chosen team and the user id.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import com.google.android.gms.ads.AdView
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.EntityPredicitonResultResponse
import com.calroza.sports.responses.ExistingPredictionResponse
import com.calroza.sports.responses.InnerPredicitonPayload
import com.calroza.sports.responses.PredictionPayload
import com.calroza.sports.responses.PredictionResultResponse
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.scorecard.PredictionListener
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.scorecard.chooseplayer.ChoosePlayerActivity
import com.calroza.sports.ui.scorecard.fragments.predictions.adapter.PredictionsAdapter
import com.calroza.sports.ui.scorecard.fragments.predictions.model.PredictionResultModel
import com.calroza.sports.ui.scorecard.fragments.predictions.viewmodel.PredictionViewModel
import com.calroza.sports.ui.scorecard.model.MatchTeamsObject
import com.calroza.sports.ui.scorecard.model.PlayerObject
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.utils.BaseFragment
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.DateUtil

import java.text.DecimalFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class PredictionsFragment:BaseFragment() {

    companion object {
        /**
         * Packs the arguments that onCreateView reads back. matchstartdate is stored only when
         * non-null, so a fragment built with null later reads a null start date and shows no
         * countdown.
         */
        fun newInstance(scorecardCallfrom: Int,matchId: String,matchstartdate:String?,predictionresult:Int,predictionStatus:Int): PredictionsFragment {
            val fragment =
                PredictionsFragment()
            val args = Bundle()
            args.putInt(UIConstants.SCORECARDFROM, scorecardCallfrom)
            args.putString(UIConstants.MATCHID, matchId)
            if(matchstartdate != null){
                args.putString(UIConstants.MATCHSTARTDATE, matchstartdate)
            }
            args.putInt(UIConstants.predictionCallFromResult,predictionresult)
            args.putInt(UIConstants.predictionStatus, predictionStatus)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the SCORECARDFROM argument. Comparing it with UIConstants.FIXTURES decides whether the
     * page loads existing predictions for editing or only the user's result.
     */
    var predictioncallfrom = 0
    var predictionViewModel:PredictionViewModel? = null
    /**
     * Mirrors the last value passed to setMenuVisibility. The loads in onResume and the save toast
     * both run only while this is true.
     */
    var menuvisiblity:Boolean = false
    /**
     * Set once a load has been started for the current visible period, so setMenuVisibility and
     * onResume do not both request the same data.
     */
    var called:Boolean = false
    var matchId:String? = null
    /**
     * Read from arguments, where getInt gives 0 for a missing key. It is compared with
     * predictionYettoBegin, predictionClosed and predictionStarts to choose the layout and which
     * request to make.
     */
    var PredictionStatus:Int? = null
    var timer:CountDownTimer? = null
    var matchStartDate:String? = null
    /**
     * Copy of the score detail teams, made only in the predictionStarts branch of
     * updateDataInScreen. The same objects are flagged and sent to ChoosePlayerActivity, and the
     * first two get team logos stamped on their players.
     */
    var teamstoSelect: ArrayList<MatchTeamsObject>? = null
    /**
     * The prediction being built. It is created by setExistionPredictionsData or
     * GetScoreCardDetail, filled by the player chooser results, and posted by
     * onPredictionSaveClick. While it is null, player picks change only the button labels.
     */
    var predictionPayload:PredictionPayload? = null
    /**
     * 0 means team one is chosen. Any other value, including the starting 1, sends team two's id
     * when saving.
     */
    var teamSelectionIndex = 1
    /**
     * Winning team id from an existing prediction. updateDataInScreen compares it with both team
     * ids to reselect the matching tab.
     */
    var selectedTeamId:String? = null
    var teamoneId:String? = null
    var teamtwoId:String? = null
    /**
     * Passed unchanged to PredictionsAdapter with the result rows. It starts at -1 until the
     * argument is read.
     */
    var PredictionResult = -1
    /**
     * Parsed copy of the last non-empty predictions response seen in FIXTURES mode.
     */
    var existingpredictions:ExistingPredictionResponse? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so every observer and request below shares one view model
        // instance across view recreation.
        predictionViewModel =
                ViewModelProviders.of(this).get(PredictionViewModel::class.java)
    }


    /**
     * A pager reports page visibility here, and that call can come before the view or the view
     * model exists. The null check and the let on matchId, which is set only in onCreateView, keep
     * an early call from loading; onResume then makes the request instead.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        menuvisiblity = menuVisible
        // Any call that does not start a load clears called, including a repeat visible call after
        // a load. The next qualifying call therefore loads again.
        if(menuvisiblity && !called && predictionViewModel != null){
            // Outside fixtures only the result is needed. From fixtures, callToTeamsAndPlayers
            // picks between result and existing predictions by status.
            if(predictioncallfrom != UIConstants.FIXTURES){
                matchId?.let { callToUserPredictionResult(it, predictionViewModel!!)
                    called = true
                }

            }
            else{
                matchId?.let { callToTeamsAndPlayers(it, predictionViewModel!!)
                called = true
                }

            }
        }else{
            called = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      val view =  inflater
            .inflate(R.layout.fragment_predictions, container, false)

        // Missing int arguments read as 0 and a missing start date reads as null, which the later
        // status checks and the timer guard rely on.
        val bundle = arguments
        bundle?.let {
            predictioncallfrom = bundle.getInt(UIConstants.SCORECARDFROM)
            matchId = bundle.getString(UIConstants.MATCHID)
            PredictionStatus = bundle.getInt(UIConstants.predictionStatus)
            matchStartDate = bundle.getString(UIConstants.MATCHSTARTDATE)
            PredictionResult = bundle.getInt(UIConstants.predictionCallFromResult)
        }
        val mAdView = view.findViewById<AdView>(R.id.adBanner)
        // adSetup comes from BaseFragment and is given the banner from this layout.
        adSetup(mAdView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both tab listeners only restyle the tabs and set teamSelectionIndex. The team id itself
        // is looked up at save time.
        requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).setOnClickListener {
            onTeamOneClick()
        }
        requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).setOnClickListener {
            onTeamTwoClick()
        }
        // Wires the four player buttons to the chooser. This must run after the view exists
        // because it uses requireView.
        onChoosePlayerAction()
        // Chooses a ViewFlipper child. In FIXTURES mode yet-to-begin shows child 2 with a
        // countdown, closed shows child 1, and any other status shows the form at child 0. Every
        // other entry point shares child 1 with the closed case.
        if(predictioncallfrom == UIConstants.FIXTURES){

            if(PredictionStatus != null && PredictionStatus == UIConstants.predictionYettoBegin){
                requireView().findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild = 2
                if(matchStartDate != null){
                    // The countdown target comes from AppSpecificMethods.getPredictionStartDate
                    // applied to the match start string, not from the raw match date.
                    showTimer(AppSpecificMethods.getPredictionStartDate(matchStartDate!!))
                }

            }else if(PredictionStatus != null && PredictionStatus == UIConstants.predictionClosed){
                requireView().findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild = 1
            }else{
                requireView().findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild = 0
            }
        }else{
            requireView().findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild = 1
        }
        requireView().findViewById<TextView>(R.id.btn_save_prediction).setOnClickListener {
            onPredictionSaveClick()
        }
        // Observers are bound to viewLifecycleOwner, so they are attached again each time the view
        // is recreated and dropped when it is destroyed.
        attachObserver()
    }

    /**
     * Covers the case where the page was already visible before the view model and matchId were
     * ready, so the load skipped by setMenuVisibility happens here instead.
     */
    override fun onResume() {
        super.onResume()
        if(menuvisiblity && !called && predictionViewModel != null) {
            if(predictioncallfrom != UIConstants.FIXTURES) {

                matchId?.let {
                    callToUserPredictionResult(it,predictionViewModel!!)
                    called = true
                }
            }else{
                matchId?.let {
                    callToTeamsAndPlayers(it, predictionViewModel!!)
                    called = true
                }
            }
        }
    }

    /**
     * A closed prediction window only needs the user's result. Otherwise the saved picks are
     * loaded so the form can be filled before the score card arrives.
     */
    private fun callToTeamsAndPlayers(matchid:String,predictionViewModel: PredictionViewModel){
        if(matchid != null){
            if(PredictionStatus != null && PredictionStatus == UIConstants.predictionClosed){
                callToUserPredictionResult(matchid, predictionViewModel)
            }else{
                callToExistingPredictions(matchid, predictionViewModel)
            }

        }

    }

    /**
     * Both branches show loading and ask ScoreCardActivity for score card details. Only when
     * predictions are not yet-to-begin is the payload created if needed and its sportsMatch set to
     * matchId, which the later post depends on.
     */
    fun GetScoreCardDetail(){
        // get teams here
        if(PredictionStatus != UIConstants.predictionYettoBegin){
            if(matchId != null){
                if(predictionPayload == null){
                    predictionPayload = PredictionPayload()
                }
                val sportsMatch = InnerPredicitonPayload()
                sportsMatch.id = matchId!!
                predictionPayload?.sportsMatch = sportsMatch
            }
            // The cast assumes the host activity is ScoreCardActivity, as do the listener calls
            // further down.
            activity?.let { predictionViewModel?.makeLoading()
                (it as ScoreCardActivity).GetScoreCardDetails()
            }
        }else{
            activity?.let { predictionViewModel?.makeLoading()
                (it as ScoreCardActivity).GetScoreCardDetails()
            }
        }
    }

    /**
     * Does nothing until predictionPayload exists. It sets the team from teamSelectionIndex and
     * the user id from prefs when present, then turns on loading and posts. The player categories
     * keep whatever the chooser or the existing prediction put in.
     */
    fun onPredictionSaveClick(){
        var predictionPayload = predictionPayload
        if(predictionPayload != null){
            // Example: with teamoneId "A" and teamtwoId "B", tapping team one sets index 0 and
            // sends "A". If no tab was ever tapped, index stays 1 and "B" is sent.
            if(teamSelectionIndex == 0){//selected team is one
                predictionPayload.sportsMatchTeam = InnerPredicitonPayload()
                predictionPayload.sportsMatchTeam?.id = teamoneId
            }else{
                predictionPayload.sportsMatchTeam = InnerPredicitonPayload()
                predictionPayload.sportsMatchTeam?.id = teamtwoId
            }
            val prefs = OlamSportsApplication.prefs
            prefs?.let {
                predictionPayload.userId = prefs.userId
            }

            predictionViewModel?.let {
                it.isLoading.value = true
                it.postPredictionData(predictionPayload)
            }

        }


    }
    /**
     * With no network an alert is shown and no loading state is set, so called still becomes true
     * in the caller and the page does not retry until visibility changes.
     */
    private fun callToExistingPredictions(matchid:String,predictionViewModel: PredictionViewModel){
        if(NetworkUtils.isNetworkAvailable()){
            predictionViewModel?.makeLoading()
            predictionViewModel.loadPredictions(matchid)

        }else{
            alert(UIConstants.internetErrorRespose)
        }
    }
    /**
     * Same network guard as callToExistingPredictions. The response arrives through
     * predictionResultData and is rendered by showPredicitonResult.
     */
    private fun callToUserPredictionResult(matchid:String,predictionViewModel: PredictionViewModel){
        if(NetworkUtils.isNetworkAvailable()){
            predictionViewModel?.makeLoading()
            predictionViewModel.loadUserPredictionResult(matchid)


        }else{
            alert(UIConstants.internetErrorRespose)
        }
    }



    /*********************** OBSERVERS  ***********************/

    fun showTimer(matchStartDate:Date){
        val currentDate = Date()
        val diff  = matchStartDate.getTime()  - currentDate.getTime();
        timer = object : CountDownTimer(diff, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Each unit is the total in that unit minus what the larger unit already covers.
                // Example: 90061 seconds gives 1 day, 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and
                // 90061 - 90060 = 1 second.
                val seconds = millisUntilFinished / 1000
                val days = TimeUnit.SECONDS.toDays(seconds)
                val hours = TimeUnit.SECONDS.toHours(seconds) - days * 24
                val minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)* 60)
                val second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60)

                // %02d pads to two digits, so 5 shows as 05. Days above 99 show all their digits.
                requireView().findViewById<TextView>(R.id.tv_hour_match_begins).text = String.format("%02d",hours)
                requireView().findViewById<TextView>(R.id.tv_minute_match_begins).text = String.format("%02d",minutes)
                requireView().findViewById<TextView>(R.id.tv_seconds_match_begins).text = String.format("%02d",second)
                requireView().findViewById<TextView>(R.id.tv_days_match_begins).text = String.format("%02d",days)



            }

            // Nothing happens when the countdown ends, so the page stays on the countdown child
            // until it is reloaded.
            override fun onFinish() {
            }
        }.start()
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Stops ticks from calling requireView after the view is gone, and clears the listener
        // registered in attachObserver so the activity no longer calls into this view.
        timer?.cancel()
        (activity as ScoreCardActivity).PredictionListenr(null)

    }
    /**
     * Wires view model LiveData to the UI and registers the activity listener that feeds score
     * details back in. Loads are chained: a predictions response triggers GetScoreCardDetail,
     * whose details end in scorecardData and updateDataInScreen.
     */
    private fun attachObserver(){
        predictionViewModel?.let {viewModel->
            viewModel.predictionsdata.observe(viewLifecycleOwner, Observer { response->
                    if(response != null && response.entity != null){
                        // A non-empty entity is parsed only in FIXTURES mode, by going through its
                        // JSON text into ExistingPredictionResponse. An empty entity means no
                        // earlier prediction, so the already-predicted label is hidden and loading
                        // is turned off before the score card is requested.
                        if(response.entity.keySet().size > 0){
                            Log.d("===>pred",response.message)
                            if(predictioncallfrom == UIConstants.FIXTURES){
                                val gson = GsonBuilder().setPrettyPrinting().create()
                                existingpredictions = gson.fromJson(
                                    response.entity.toString(),
                                    ExistingPredictionResponse::class.java
                                )
                                setExistionPredictionsData(existingpredictions)
                                // lets get the score card details
                                GetScoreCardDetail()
                            }
                        }else{
                            viewModel.isLoading.value = false
                            requireView().findViewById<TextView>(R.id.tv_already_predicted)?.visibility = View.GONE
                            // lets get the score card details
                            GetScoreCardDetail()
                        }


                    }

            })

            // A null value leaves the progress indicator as it is. Only true or false changes it.
            viewModel.isLoading.observe(viewLifecycleOwner, Observer {it->
                if(it != null){
                    if(it){
                        showProgress()
                    }else{
                        hideProgress()
                    }
                }
            })
            // Rendering tolerates partly filled results. Each missing category is skipped in
            // showPredicitonResult.
            viewModel.predictionResultData.observe(viewLifecycleOwner, Observer {response->
                if(response != null){
                    Log.d("==!=>teams",response.message.toString())
                    showPredicitonResult(response)
                }
            })
            viewModel.apiError.observe(viewLifecycleOwner,Observer {
                if(it != null){
                    alert(it)
                }
            })
            // Values posted by the activity listener below reach the screen through this observer,
            // not by a direct call.
            viewModel.scorecardData.observe(viewLifecycleOwner, Observer {
                if(it != null){
                    Log.d("==!=>",it.message)
                    updateDataInScreen(it)
                }
            })
            // Gated on menu visibility so the toast only appears while this page is shown. The
            // shown response is cleared, so a recreated view does not show it again.
            viewModel.predictionresponse.observe(viewLifecycleOwner,Observer {
                if(menuvisiblity && it != null){
                    Toast.makeText(activity,"Prediction saved successfully.",Toast.LENGTH_SHORT).show()
                    viewModel.predictionresponse.value = null
                }
            })

        }

        (activity as ScoreCardActivity).PredictionListenr(object : PredictionListener{
            // Turns loading off and routes the detail through scorecardData, so it is handled only
            // while the view's observers are active.
            override fun UpdatePredicition(scoreDetail: ScoreDetail) {
                predictionViewModel?.let {viewModel->

                viewModel.isLoading.value = false
                viewModel.scorecardData.value = scoreDetail
                }
            }

        })
}

    /**
     * Builds up to five rows in a fixed order: match winner, man of the match, maximum score, most
     * wickets and most sixes. Null categories are skipped. If the entity is null, or all five are
     * null, only the empty view shows. The points box appears only when predictionPoint exists.
     */
    private fun showPredicitonResult(response: PredictionResultResponse?) {
        response?.let{
            if(it.entity != null){
                requireView().findViewById<TextView>(R.id.tv_empty_view_prediction).visibility = View.GONE
                val entity = it.entity

                entity?.let {

                        if(!elementsinEntityNull(entity)){
                            val resultList:ArrayList<PredictionResultModel> = ArrayList()

                            val teammodel = it.winning_team
                            teammodel?.let { team->
                                val rowModel = PredictionResultModel("Match Winner",team.userPrediction,team.totalPrediction,
                                team.totalPercentage,team.is_winner,team.team)
                                resultList.add(rowModel)
                            }
                            val manOfTheMatch = it.man_of_the_match
                            manOfTheMatch?.let { team->
                                val rowModel = PredictionResultModel("Man of the match",team.userPrediction,team.totalPrediction,
                                    team.totalPercentage,team.is_winner,team.team)
                                resultList.add(rowModel)
                            }
                            val maxscore = it.max_score
                            maxscore?.let { team->
                                val rowModel = PredictionResultModel("Maximum Score",team.userPrediction,team.totalPrediction,
                                    team.totalPercentage,team.is_winner,team.team)
                                resultList.add(rowModel)
                            }
                            val maxwicket = it.max_wickets
                            maxwicket?.let { team->
                                val rowModel = PredictionResultModel("Max number of wickets",team.userPrediction,team.totalPrediction,
                                    team.totalPercentage,team.is_winner,team.team)
                                resultList.add(rowModel)
                            }
                            val maxsix = it.max_sixes
                            maxsix?.let { team->
                                val rowModel = PredictionResultModel("Max number of sixes",team.userPrediction,team.totalPrediction,
                                    team.totalPercentage,team.is_winner,team.team)
                                resultList.add(rowModel)
                            }

                            val predictionpoint = it.predictionPoint
                            predictionpoint?.let {point->
                                val format = DecimalFormat("##.#");
                                requireView().findViewById<TextView>(R.id.tv_points_earned).text = "${format.format(point.totalPoints)} Points"
                                requireView().findViewById<TextView>(R.id.tv_your_correct_numbers).text =
                                "(You predicted ${format.format(point.totalCorrect)} out of 5)"
                            }


                            if(entity.predictionPoint == null){
                                requireView().findViewById<LinearLayout>(R.id.tv_credit_holder).visibility = View.GONE
                            }else{
                                requireView().findViewById<LinearLayout>(R.id.tv_credit_holder).visibility = View.VISIBLE
                            }

                            // PredictionResult is passed through unchanged, and nested scrolling
                            // is turned off so the list scrolls with the page.
                            requireView().findViewById<RecyclerView>(R.id.rv_predictions_result).adapter = PredictionsAdapter(resultList,PredictionResult)
                            requireView().findViewById<RecyclerView>(R.id.rv_predictions_result).isNestedScrollingEnabled = false
                            requireView().findViewById<TextView>(R.id.tv_empty_view_prediction).visibility = View.GONE
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.tv_credit_holder).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_empty_view_prediction).visibility = View.VISIBLE
                        }
                    // remember all of them can be null so handle that
                }





            }else{
                requireView().findViewById<TextView>(R.id.tv_empty_view_prediction).visibility = View.VISIBLE
            }


        }
    }


    /**
     * True only when all five categories are null. predictionPoint is not checked, so points alone
     * still count as empty.
     */
    private fun elementsinEntityNull(entity:EntityPredicitonResultResponse):Boolean{
        return entity.max_sixes == null && entity.max_score == null && entity.man_of_the_match == null && entity.max_wickets == null&&entity.winning_team == null

    }
    /**
     * Copies an earlier prediction into predictionPayload, creating it if needed, and shows the
     * already-predicted label. The winning team id is kept in selectedTeamId so that
     * updateDataInScreen can reselect its tab later. Each player category also updates its button
     * label when a name is present.
     */
    fun setExistionPredictionsData(existingpredictions: ExistingPredictionResponse?){
        existingpredictions?.let {
            if(predictionPayload == null){
                predictionPayload = PredictionPayload()
            }
           requireView().findViewById<TextView>(R.id.tv_already_predicted)?.visibility = View.VISIBLE
            predictionPayload?.let{payload->
                it.winning_team?.let {
                    it.id?.let { id ->
                        payload.sportsMatchTeam = InnerPredicitonPayload()
                        payload.sportsMatchTeam?.id = id
                        selectedTeamId = id
                    }

                }
                // Max wickets is stored only when its id is non-null. Man of the match, max sixes
                // and max score below are stored even with a null id, which getTeams then treats
                // as no pick.
                it.max_wickets?.let {
                    it.id?.let { id ->
                        payload.maxWickets = InnerPredicitonPayload()
                        payload.maxWickets?.id = id

                        it.name?.let { name->
                            requireView().findViewById<TextView>(R.id.btn_max_wicket).text = name
                        }
                    }

                }
                it.man_of_the_match?.let {
                    val id = it.id
                    payload.manOfTheMatch = InnerPredicitonPayload()
                    payload.manOfTheMatch?.id = id

                    it.name?.let { name->
                        requireView().findViewById<TextView>(R.id.btn_manmatch).text = name
                    }


                }
                it.max_sixes?.let {
                    val id = it.id
                    payload.maxSix = InnerPredicitonPayload()
                    payload.maxSix?.id = id

                    it.name?.let { name->
                        requireView().findViewById<TextView>(R.id.btn_max_sixes).text = name
                    }


                }
                it.max_score?.let {
                    val id = it.id
                    payload.maxScore = InnerPredicitonPayload()
                    payload.maxScore?.id = id

                    it.name?.let { name->
                        requireView().findViewById<TextView>(R.id.btn_max_score).text = name
                    }
                }


            }
        }
    }

    /**
     * Works only when matchDetails yields at least two entries, with the first taken as team one.
     * With predictionStarts it fills the tabs, reselects the saved team and prepares the chooser
     * teams. With predictionYettoBegin it fills the countdown header instead, and any other status
     * changes nothing.
     */
    private fun updateDataInScreen(scoredetail:ScoreDetail){
                scoredetail.let {
                    var it = it.entity
                    it?.let { entity->
                        val match = entity.matchDetails
                        match?.let {

                            val twoteamobject = getMatchDetailsArray(it)
                            if(twoteamobject.size > 1){
                                val teamOne =  twoteamobject.get(0)
                                val teamTwo =  twoteamobject.get(1)
                                if(PredictionStatus != null && PredictionStatus == UIConstants.predictionStarts){
                                    requireView().findViewById<TextView>(R.id.tvTab1TeamName).text = teamOne.teamName
                                    teamOne.teamId?.let {
                                        teamoneId = it
                                        // The tab click handlers are reused here, so restoring a
                                        // saved pick also sets teamSelectionIndex to match it.
                                        if(selectedTeamId != null && selectedTeamId.equals(teamoneId)){
                                            // make team one as selected
                                            onTeamOneClick()
                                        }

                                    }

                                    teamTwo.teamId?.let {
                                        teamtwoId = it
                                        if(selectedTeamId != null && selectedTeamId.equals(teamtwoId)){
                                            // make team two as selected
                                            onTeamTwoClick()
                                        }

                                    }
                                    requireView().findViewById<TextView>(R.id.tvTab2TeamName).text = teamTwo.teamName
                                    // Copies the list, but the player objects are shared with the
                                    // score detail, so the logo and selection flags set later
                                    // change those objects too.
                                    teamstoSelect = ArrayList(entity.teams)
                                    setLogoToTeams(teamstoSelect,teamOne.imageUrl,teamTwo.imageUrl)

                                }else if(PredictionStatus != null && PredictionStatus == UIConstants.predictionYettoBegin){
                                    requireView().findViewById<TextView>(R.id.tv_team_one_name).text = teamOne.shortTeamName
                                    requireView().findViewById<TextView>(R.id.tv_team_two_name).text = teamTwo.shortTeamName
                                    requireView().findViewById<TextView>(R.id.tv_match_location).text = teamOne.venue
                                    if(teamOne.matchNumber != null){
                                        // Example: match number 12 and type T20 give "12 T20 • "
                                        // followed by the converted start date. Without a number
                                        // the title starts with the match type.
                                        requireView().findViewById<TextView>(R.id.tv_match_title).text = "${teamOne.matchNumber} ${teamOne.matchType} • ${(DateUtil.ConvertServerDatetoDisplayDate(teamOne.startDate))}"
                                    }else{
                                        requireView().findViewById<TextView>(R.id.tv_match_title).text = teamOne.matchType+" • "+DateUtil.ConvertServerDatetoDisplayDate(teamOne.startDate)
                                    }
                                    teamOne.imageUrl?.let { it->
                                        AppSpecificMethods.setImageIntoView(requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_img_team_one).context,requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_img_team_one),it)
                                    }
                                    teamTwo.imageUrl?.let { imageUrl->
                                        AppSpecificMethods.setImageIntoView(requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_img_team_two).context,requireView().findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_img_team_two),imageUrl)
                                    }
                                }









                            }



                        }
                    }
                }
    }


    /**
     * Gives every player of the first team logoone and every player of the second team logotwo, so
     * the chooser can show a badge per player. Fewer than two teams leaves all players unchanged.
     */
    private fun setLogoToTeams(teams:ArrayList<MatchTeamsObject>?,logoone:String?,logotwo:String?){
        if(teams != null && teams.size > 1){
            val team1players = teams[0].players
            if(team1players != null){
                for(player in team1players){
                    player.teamLogo = logoone
                }
            }
            val team2players = teams[1].players
            if(team2players != null){
                for(player in team2players){
                    player.teamLogo = logotwo
                }
            }
        }
    }


    /**
     * Uses only the value under the first key. Gson keeps keys in insertion order, so that is the
     * first key in the JSON. The object needs at least one key whose value is an array of
     * EntityObject items.
     */
    private fun getMatchDetailsArray(matchdetail: JsonObject):List<EntityObject> {
        val keys=ArrayList(matchdetail.keySet())
        val gson = GsonBuilder().setPrettyPrinting().create()
        val objectOne = matchdetail.get(keys.get(0))

        return gson.fromJson(objectOne.asJsonArray.toString(), Array<EntityObject>::class.java).toList()
    }


    /*********************** CHOOSE PLAYER  ***********************/
    private fun onChoosePlayerAction(){
        requireView().findViewById<TextView>(R.id.btn_manmatch).setOnClickListener {
            startChoosePlayerActivity(1)
        }
        requireView().findViewById<TextView>(R.id.btn_max_score).setOnClickListener {
            startChoosePlayerActivity(2)
        }
        requireView().findViewById<TextView>(R.id.btn_max_wicket).setOnClickListener {
            startChoosePlayerActivity(3)
        }
        requireView().findViewById<TextView>(R.id.btn_max_sixes).setOnClickListener {
            startChoosePlayerActivity(4)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled choices are ignored. The extra is cast straight to PlayerObject, so the
        // chooser must return one under PLAYEROBJECT.
        if(resultCode == Activity.RESULT_OK){
            data?.let {
                val playerObject = data.getSerializableExtra(UIConstants.PLAYEROBJECT) as PlayerObject
                // Each case replaces the button label and, if predictionPayload exists, puts the
                // player id in a new entry for that category. Any code other than 1 to 3 is
                // treated as max sixes.
                when(requestCode){
                    1->{
                        requireView().findViewById<TextView>(R.id.btn_manmatch).text = playerObject.player_name
                        predictionPayload?.let {
                            it.manOfTheMatch = InnerPredicitonPayload()
                            it.manOfTheMatch?.let { manofthematchobj->
                                manofthematchobj.id = playerObject.player_id
                            }

                        }
                    }
                    2->{
                        requireView().findViewById<TextView>(R.id.btn_max_score).text = playerObject.player_name
                        predictionPayload?.let {
                            it.maxScore = InnerPredicitonPayload()
                            it.maxScore?.let {maxscore->
                                maxscore.id = playerObject.player_id
                            }
                        }
                    }
                    3->{
                        requireView().findViewById<TextView>(R.id.btn_max_wicket).text = playerObject.player_name
                        predictionPayload?.let {
                            it.maxWickets = InnerPredicitonPayload()
                            it.maxWickets?.let {maxwicket->
                                maxwicket.id = playerObject.player_id
                            }
                        }

                    }
                    else->{
                        requireView().findViewById<TextView>(R.id.btn_max_sixes).text = playerObject.player_name
                        predictionPayload?.let {
                            it.maxSix = InnerPredicitonPayload()
                            it.maxSix?.let {maxSix->
                                maxSix.id = playerObject.player_id
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Sends the request code, and the prepared teams when they are loaded. The same code comes
     * back as requestCode in onActivityResult.
     */
    private fun startChoosePlayerActivity(requestcode:Int){// reques code
        val startActivityIntent = Intent(activity, ChoosePlayerActivity::class.java)
        startActivityIntent.putExtra(UIConstants.request_code_for_choose_player,requestcode)
        teamstoSelect?.let {
            startActivityIntent.putExtra(UIConstants.TEAMSTOSELECT,getTeams(requestcode,it))
        }
        startActivityForResult(startActivityIntent,requestcode)

    }


    /**
     * Flags the stored pick for this category across both teams before the chooser opens. For
     * codes 1 to 4 with no pick, every flag is cleared. The lists are changed in place and the
     * same list is returned.
     */
    private fun getTeams(requestcode: Int,teamsToSelect:ArrayList<MatchTeamsObject>):ArrayList<MatchTeamsObject>{
        // When predictionPayload is null no branch returns, so the lists come back with their
        // flags as they were left.
        when(requestcode){
            1 ->{
                predictionPayload?.let {
                    it.manOfTheMatch?.let {
                        if(it.id != null){
                            return selectPlayer(teamsToSelect,it.id!!)
                        }else{
                            return unselectAll(teamsToSelect)
                        }
                    }
                    return unselectAll(teamsToSelect)
                }
            }
            2->{
                predictionPayload?.let {
                    if(it.maxScore == null){
                        return unselectAll(teamsToSelect)
                    }else{
                        it.maxScore?.let {
                            if(it.id != null){
                                return selectPlayer(teamsToSelect,it.id!!)
                            }else{
                                return unselectAll(teamsToSelect)
                            }
                        }
                    }
                }
            }
            3->{
                predictionPayload?.let {
                    if(it.maxWickets == null){
                        return unselectAll(teamsToSelect)
                    }else{
                        it.maxWickets?.let {
                            if(it.id != null){
                                return selectPlayer(teamsToSelect,it.id!!)
                            }else{
                                return unselectAll(teamsToSelect)
                            }
                        }
                    }
                }
            }
            else->{
                predictionPayload?.let {
                    if(it.maxSix == null){
                        return unselectAll(teamsToSelect)
                    }else{
                        it.maxSix?.let {
                            if(it.id != null){
                                return selectPlayer(teamsToSelect,it.id!!)
                            }else{
                                return unselectAll(teamsToSelect)
                            }
                        }
                    }
                }
            }
        }
        return teamsToSelect
    }

    private fun unselectAll(teamsToSelect:ArrayList<MatchTeamsObject>):ArrayList<MatchTeamsObject>{
        for(team in teamsToSelect){
            val players = team.players
            if(players != null){
                for (player in players){
                    player.isSelected = false
                }
            }

        }
        return teamsToSelect
    }

    /**
     * Marks only players whose player_id equals selectedId and clears every other player in the
     * first two teams. Example: with id "p7", only p7 is selected, wherever it appears.
     */
    private fun selectPlayer(teamsToSelect:ArrayList<MatchTeamsObject>,selectedId:String):ArrayList<MatchTeamsObject>{
        val playersteam1 = teamsToSelect.get(0).players
        for(player in playersteam1){

            player.isSelected = selectedId.equals(player.player_id)
        }

        val playersteam2 = teamsToSelect.get(1).players
        for(player in playersteam2){
            player.isSelected = selectedId.equals(player.player_id)

        }

        return teamsToSelect
    }

    /*********************** TAB CHANGE ***********************/

    fun onTeamOneClick(){
        // Highlights tab one, clears tab two's background and swaps the text colours, then records
        // index 0 for saving.
        requireView().findViewById<FrameLayout>(R.id.flTeam1Tab)
            .background = resources.getDrawable(R.drawable.bg_selected_team)
        requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).background = null
        requireView().findViewById<TextView>(R.id.tvTab1TeamName).setTextColor(resources.getColor(R.color.darkBlack))
        requireView().findViewById<TextView>(R.id.tvTab2TeamName).setTextColor(resources.getColor(R.color.colorBrightGreen))
        teamSelectionIndex = 0
    }

    /**
     * Mirror of onTeamOneClick. Index 1 makes onPredictionSaveClick send teamtwoId.
     */
    fun onTeamTwoClick(){
        requireView().findViewById<FrameLayout>(R.id.flTeam2Tab)
            .background = resources.getDrawable(R.drawable.bg_selected_team)
        requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).background = null
        requireView().findViewById<TextView>(R.id.tvTab2TeamName).setTextColor(resources.getColor(R.color.darkBlack))
        requireView().findViewById<TextView>(R.id.tvTab1TeamName).setTextColor(resources.getColor(R.color.colorBrightGreen))
        teamSelectionIndex = 1
    }
}

/*
 * Shows one match's scorecard: it reads match id, prediction status, start date and caller flags
 * from its arguments, picks a header (not-started notice, countdown with predict-now or closed
 * panel, or live or result scoreboard) and fills a RecyclerView with batting and bowling rows.
 * Data comes through the hosting ScoreCardActivity. The fragment asks it to fetch, the activity
 * pushes a ScoreDetail back through the registered ScoreCardListener into the ViewModel's
 * LiveData, and the observer calls updateResult. updateResult stores both teams' totals and
 * scorecards in fields, fills the header row and replays the saved tab click, which rebuilds the
 * list through selectTab. The socket is open only between onResume and onPause, and a push only
 * triggers a refetch when it names this match.
 */
package com.calroza.sports.ui.scorecard.fragments.scorecard

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.SocketBaseFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.scorecard.ScoreCardListener
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.ui.scorecard.model.ScoreTeamDetail
import com.calroza.sports.ui.scorecard.viewmodel.ScorecardViewModel
import com.calroza.zeus.utils.DateUtil

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat
import java.util.Date

import org.java_websocket.handshake.ServerHandshake

/**
 * The hosting activity is cast to ScoreCardActivity in onViewCreated, onDestroyView,
 * onScoreUpdate, getMatchScoreDetail and onRefresh, so the fragment must be attached to that
 * activity type. Clicks on both team tabs and pull-to-refresh are routed back into this class.
 */
class MatchScorecardFragment : SocketBaseFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Caller flag read from the arguments. In updateResult, a value equal to UIConstants.RESULTS
     * forces the live or result scoreboard. Any other value, including null before onCreateView
     * runs, leads to the fixture and prediction path.
     */
    var scorecardCallfrom: Int? = null
    /**
     * Stays empty until onCreateView copies it from the arguments. onScoreUpdate compares incoming
     * socket match ids against it with an exact, case-sensitive match.
     */
    var mMatchId: String = ""
    /**
     * Created in onViewCreated. selectTab dereferences it with !!, so tab rendering must not run
     * before the view exists.
     */
    var mScorecardAdapter: ScorecardMultiViewAdapter? = null
    /**
     * First and second entries of the parsed matchDetails array. They are assigned only when at
     * least two entries arrive. Every header builder and tab click reads them afterwards.
     */
    var mTeamTotal1: EntityObject? = null
    var mTeamTotal2: EntityObject? = null
    /**
     * Per-team scorecards taken from entity.scoreCard in updateResult. Until both are set, tab
     * clicks only change highlighting and leave the list untouched.
     */
    var mTeamScore1: ScoreTeamDetail? = null
    var mTeamScore2: ScoreTeamDetail? = null
    /**
     * Scoped to this fragment in onCreate. The observers in onViewCreated and the activity
     * callback both go through it, and each use checks it for null.
     */
    var scorecardViewModel: ScorecardViewModel? = null
    /**
     * Guard used by getMatchScoreDetail so that repeated requests while the page stays visible
     * trigger one fetch. A call arriving while the page is hidden resets it.
     */
    var called: Boolean = false
    /**
     * Read from the arguments, where -1 selects the scoreboard layout. updateResult rewrites it,
     * but only onViewCreated uses it to choose which holders are visible.
     */
    var predictionStatus: Int? = null
    /**
     * Server date string that showTimer parses to compute the countdown length. It is null when
     * newInstance was given no start date, and then no timer is started.
     */
    var matchStartDate: String? = null
    /**
     * Holds the countdown so that onDestroyView can cancel it.
     */
    var timer: CountDownTimer? = null
    /**
     * 0 means the first team's innings is shown and 1 the second's. updateResult replays the click
     * for this index, so a refresh keeps the user's tab.
     */
    var SelectedTabIndex: Int = 0
    /**
     * Prints at most one decimal and drops a trailing zero. For example, overs 19.5 prints as
     * "19.5" and 20.0 prints as "20".
     */
    val decimalFormat = DecimalFormat("#.#")
    /**
     * Mirrors the last value passed to setMenuVisibility. getMatchScoreDetail only fetches while
     * it is true.
     */
    var menuvisibility: Boolean = false
    /**
     * Caller flag from the arguments, defaulting to -1. When it equals UIConstants.RESULTS, the
     * results row is built instead of the live row.
     */
    var PredictionResult: Int = -1
    /**
     * Handles a socket push. The payload is parsed as a map of lists of entities, and each list's
     * match id is checked against this fragment's. On the first hit, the activity is asked to
     * refetch the score detail instead of the payload being used directly.
     */
    override fun onScoreUpdate(response: String) {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
        // EntityObject lists rather than raw maps.
        val listType = object : TypeToken<HashMap<String, List<EntityObject>>>() {

        }.type
        val SocketDataMap: HashMap<String, List<EntityObject>> =
            Gson().fromJson<HashMap<String, List<EntityObject>>>(response, listType)
        Log.e("Test", "OnScoreUpdate")

        // Find the entry whose match id matches the current match and refresh its score
        val set = SocketDataMap.entries
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().key
            // Only the first entity of each list decides whether the entry belongs to this match.
            val matchId = SocketDataMap[key]!![0].matchId!!
            if (matchId.equals(mMatchId, ignoreCase = false)) {
                // Without an attached activity, the push is dropped and nothing is requested.
                if (activity != null) {
                    val activity: ScoreCardActivity = activity as ScoreCardActivity
                    if (activity != null) {
                        activity?.GetScoreDetailForSocket()
                    }
                }


                // Stops after the first matching entry, so one message causes at most one refetch.
                break
            }

        }

    }

    /**
     * The socket lifecycle callbacks only log. Reconnection is driven solely by onResume and
     * onPause.
     */
    override fun onSocketOpen(handshakedata: ServerHandshake) {
        Log.e("Test", "onSocketOpen")
    }

    override fun onSocketClose(code: Int, reason: String, remote: Boolean) {
        Log.e("Test", "onSocketClose")

    }

    override fun onSocketError(ex: Exception) {
        Log.e("Test", "onSocketError")
    }

    /**
     * The pager calls this when the page becomes shown or hidden. The flag must be stored before
     * getMatchScoreDetail runs, because that method reads it to decide whether to fetch.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        this.menuvisibility = menuVisible
        getMatchScoreDetail()
    }


    /**
     * Obtained before the view exists, because onViewCreated subscribes to its LiveData right
     * away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scorecardViewModel = ViewModelProviders.of(this).get(ScorecardViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_scorecard, container, false)
        // Bundle.getInt returns 0 for a missing key, so the integer fields hold 0 rather than null
        // when a key was never put. newInstance puts all three integer keys.
        val args: Bundle? = arguments
        if (args != null) {
            mMatchId = args.getString(UIConstants.MATCHID)
            predictionStatus = args.getInt(UIConstants.predictionStatus)
            matchStartDate = args.getString(UIConstants.MATCHSTARTDATE)
            scorecardCallfrom = args.getInt(UIConstants.SCORECARDFROM)
            PredictionResult = args.getInt(UIConstants.predictionCallFromResult)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView works here because onCreateView has already returned the inflated root.
        val mAdView: AdView = requireView().findViewById<View>(R.id.adBanner) as AdView
        adSetup(mAdView)


        // Both tab frames share this fragment's onClick, which tells them apart by view id.
        requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).setOnClickListener(this)


        // The adapter starts empty and is filled only by selectTab.
        mScorecardAdapter = ScorecardMultiViewAdapter()
        val rvScoreCardList: RecyclerView = requireView().findViewById(R.id.rvScoreCardList)
        rvScoreCardList.setAdapter(mScorecardAdapter)



        // A prediction status of -1 means the scoreboard is shown instead of the prediction views
        if (predictionStatus == null || predictionStatus != -1) {
            // Yet-to-begin state: the title flipper and scoreboard are hidden, and only the
            // not-started holder is shown.
            if (predictionStatus == UIConstants.predictionYettoBegin) {
                requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                    .visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.score_card_board_holder).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.match_not_started_holder)
                    .visibility = View.VISIBLE


            } else {
                // Countdown state: flipper child 1 is shown with the scoreboard hidden. The panel
                // below is coloured green for predict-now, or in the closed colour for every other
                // status.
                requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                    .setDisplayedChild(1)
                requireView().findViewById<RelativeLayout>(R.id.match_not_started_holder)
                    .visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.score_card_board_holder).visibility =
                    View.GONE
                // With no start date, the countdown digits keep their layout values.
                if (matchStartDate != null) {
                    showTimer(matchStartDate!!)
                }

                if (predictionStatus == null || predictionStatus != UIConstants.predictionStarts) {
                    MakePredictionClosedView()
                } else {
                    MakePredictNowView()
                }
            }

        } else {
            // Scoreboard state (status -1): flipper child 2 is the results row and child 0 is the
            // live row. Which one is shown depends only on PredictionResult.
            requireView().findViewById<RelativeLayout>(R.id.match_not_started_holder).visibility =
                View.GONE
            requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.score_card_board_holder).visibility =
                View.VISIBLE
            if (PredictionResult != -1 && PredictionResult == UIConstants.RESULTS) {
                requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                    .setDisplayedChild(2)

            } else {
                requireView().findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper)
                    .setDisplayedChild(0)
            }
        }


        if (scorecardViewModel != null) {

            // The observer is bound to viewLifecycleOwner, so it detaches at onDestroyView and is
            // added again when the view is recreated. Null values are ignored. A delivered detail
            // also stops the swipe spinner, whether it came from a pull-to-refresh or a plain
            // fetch.
            scorecardViewModel!!.scorecardData?.observe(
                viewLifecycleOwner,
                Observer { scoreDetail ->
                    if (scoreDetail != null) {
                        Log.e("Test", "saa")
                        updateResult(scoreDetail)


                        requireView().findViewById<SwipeRefreshLayout>(R.id.score_card_swipe_refresh_layout)
                            .isRefreshing = false
                    }


                })

        }

        if (scorecardViewModel != null) {

            // Maps the loading flag onto the base class's progress indicator. A null value changes
            // nothing.
            scorecardViewModel!!.isLoading.observe(
                viewLifecycleOwner,
                Observer { loading ->
                    if (loading != null) {
                        if (loading) {
                            showProgress()
                            Log.e("Test", "")
                        } else {
                            hideProgress()
                            Log.e("Test", "")
                        }
                    }


                })

        }




        (activity as ScoreCardActivity).setFragmentRefreshListener(object : ScoreCardListener {
            // The activity delivers fetched details here. Loading is cleared first, then the data
            // is set, so the spinner hides before the scorecard observer runs updateResult.
            // LiveData.setValue must be called on the main thread.
            override fun UpdateDetails(scoreCardDetail: ScoreDetail) {

                if (scorecardViewModel != null) {
                    scorecardViewModel!!.isLoading.setValue(false)
                    scorecardViewModel!!.scorecardData.setValue(scoreCardDetail)
                }

            }
        })

        // Pull-to-refresh goes to onRefresh, which fetches even when the once-per-visibility guard
        // is set.
        requireView().findViewById<SwipeRefreshLayout>(R.id.score_card_swipe_refresh_layout)
            .setOnRefreshListener(this)


    }

    /**
     * Requests data (subject to the visibility guard) and then opens the socket. Pushes therefore
     * only arrive while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        getMatchScoreDetail()
        connectSocket()
    }

    /**
     * Closing here pairs with connectSocket in onResume, so no socket stays open while paused.
     */
    override fun onPause() {
        super.onPause()
        closeSocket()
    }

    /**
     * Shows the match-begins timer and the prediction-closed panel, and tints all seven countdown
     * views with the closed colour. MakePredictNowView writes the same views, so whichever runs
     * last decides the look.
     */
    private fun MakePredictionClosedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_days_match_begins)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_colon_one)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_hour_match_begins)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_colon_two)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_minute_match_begins)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_colon_three)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))
        requireView().findViewById<TextView>(R.id.tv_seconds_match_begins)
            .setTextColor(resources.getColor(R.color.colorprediction_closed))


    }

    /**
     * Mirror of MakePredictionClosedView: it shows the predict-now panel instead of the closed one
     * and tints the countdown green.
     */
    private fun MakePredictNowView() {
        requireView().findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.tv_days_match_begins)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_colon_one)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_hour_match_begins)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_colon_two)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_minute_match_begins)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_colon_three)
            .setTextColor(resources.getColor(R.color.colorGreenButton))
        requireView().findViewById<TextView>(R.id.tv_seconds_match_begins)
            .setTextColor(resources.getColor(R.color.colorGreenButton))


    }

    /**
     * Counts down from now to the parsed start time, ticking once per second. For example,
     * 93,784,000 ms remaining gives totalSeconds 93784. That yields days 93784/86400 = 1, hours
     * 7384/3600 = 2, minutes 184/60 = 3 and seconds 93784%60 = 4, shown as "01", "02", "03" and
     * "04". The %02d format pads to at least two digits, so counts of 100 or more days show three
     * digits.
     */
    fun showTimer(matchStartDate: String) {


        timer =
            object : CountDownTimer(
                DateUtil.getDateFromString(matchStartDate)!!.time - Date().time,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks can outlive the view. When the view is gone, the tick returns early
                    // instead of looking up views.
                    val rootView = view ?: return
                    val totalSeconds = millisUntilFinished / 1000
                    rootView.findViewById<TextView>(R.id.tv_days_match_begins).text =
                        String.format("%02d", totalSeconds / 86400)
                    rootView.findViewById<TextView>(R.id.tv_hour_match_begins).text =
                        String.format("%02d", totalSeconds % 86400 / 3600)
                    rootView.findViewById<TextView>(R.id.tv_minute_match_begins).text =
                        String.format("%02d", totalSeconds % 3600 / 60)
                    rootView.findViewById<TextView>(R.id.tv_seconds_match_begins).text =
                        String.format("%02d", totalSeconds % 60)
                }

                // Nothing resets the digits at the end, so they keep the last tick's values.
                override fun onFinish() {
                }
            }.start()

    }


    /**
     * Fetches only on the transition to visible. For example, when shown, it fetches and sets
     * called to true. An onResume while still shown is then skipped. When hidden, called resets to
     * false, so the next show fetches again. called is only set to true when an activity is
     * attached.
     */
    fun getMatchScoreDetail() {
        if (menuvisibility && !called) {
            if (activity != null) {
                val activity: ScoreCardActivity = activity as ScoreCardActivity
                if (activity != null) {
                    if (scorecardViewModel != null) {
                        scorecardViewModel!!.isLoading.setValue(true)
                    }
                    activity?.GetScoreCardDetails()
                }
                called = true
            }
        } else {
            called = false
        }
    }

    /**
     * Manual refresh bypasses the called guard. It shows the spinner and loading state, then asks
     * the activity to fetch. The spinner is cleared when a non-null ScoreDetail reaches the
     * observer.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.score_card_swipe_refresh_layout)
            .isRefreshing = true
        if (activity != null) {
            val activity: ScoreCardActivity = activity as ScoreCardActivity
            if (activity != null) {
                if (scorecardViewModel != null) {
                    scorecardViewModel!!.isLoading.setValue(true)
                }
                activity?.GetScoreCardDetails()
            }
        }
    }

    /**
     * Also called directly by updateResult to redraw after new data. It highlights the chosen tab,
     * recolours both names and rebuilds the list with the chosen team's batting against the other
     * team's bowling.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.flTeam1Tab -> {
                requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).background =
                    resources.getDrawable(R.drawable.bg_selected_team)
                requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).background =
                    null
                requireView().findViewById<TextView>(R.id.tvTab1TeamName)
                    .setTextColor(resources.getColor(R.color.darkBlack))
                requireView().findViewById<TextView>(R.id.tvTab2TeamName)
                    .setTextColor(resources.getColor(R.color.colorBrightGreen))
                // Before any data has arrived, only the highlighting changes. The list is left as
                // it was.
                if (mTeamScore1 != null && mTeamScore2 != null && mTeamTotal1 != null) {
                    selectTab(mTeamScore1!!, mTeamScore2!!, mTeamTotal1!!)
                }
                SelectedTabIndex = 0
            }

            R.id.flTeam2Tab -> {
                requireView().findViewById<FrameLayout>(R.id.flTeam2Tab).background =
                    resources.getDrawable(R.drawable.bg_selected_team)
                requireView().findViewById<FrameLayout>(R.id.flTeam1Tab).background =
                    null
                requireView().findViewById<TextView>(R.id.tvTab2TeamName)
                    .setTextColor(resources.getColor(R.color.darkBlack))
                requireView().findViewById<TextView>(R.id.tvTab1TeamName)
                    .setTextColor(resources.getColor(R.color.colorBrightGreen))
                SelectedTabIndex = 1
                if (mTeamScore1 != null && mTeamScore2 != null && mTeamTotal2 != null) {
                    // The argument order is swapped, so the second team bats and the first team's
                    // bowlers are listed.
                    selectTab(mTeamScore2!!, mTeamScore1!!, mTeamTotal2!!)
                }


            }
        }
    }

    /**
     * Takes the first key of the JSON object and parses its array into entities. The list then
     * goes through AppSpecificMethods.Validate12hrscheck before being returned. The other keys are
     * ignored.
     */
    private fun getMatchDetailsArray(matchDetails: JsonObject): List<EntityObject> {
        val keys: ArrayList<String?> = ArrayList(matchDetails.keySet())
        val builder = GsonBuilder()
        builder.setPrettyPrinting()
        val gson = builder.create()
        val matchDetailsArray = gson.fromJson<Array<EntityObject>>(
            matchDetails.get(keys[0]).asJsonArray.toString(),
            Array<EntityObject>::class.java
        )
        val matchDetailsList: List<EntityObject> = matchDetailsArray.toList()
        AppSpecificMethods.Validate12hrscheck(matchDetailsList)
        return matchDetailsList
    }

    /**
     * Turns a fetched ScoreDetail into fields and views. It first chooses and fills a header from
     * the first entity's prediction flags, then refreshes the tab names and the list through a
     * replayed tab click.
     */
    fun updateResult(scoreDetail: ScoreDetail) {
        // Missing entity or matchDetails leaves every view and field unchanged.
        if (scoreDetail.entity == null || scoreDetail.entity!!.matchDetails == null) {
            return
        }
        val matchDetailsArray = getMatchDetailsArray(scoreDetail.entity!!.matchDetails)
        // With fewer than two entities, nothing is updated, including the tab names and the list.
        if (matchDetailsArray.size > 1) {
            mTeamTotal1 = matchDetailsArray[0]
            mTeamTotal2 = matchDetailsArray[1]

            // Not started, open and closed are read from isPredictionStarts and
            // isPredictionClosed. Outside the results caller, not started only records the status,
            // while open and closed fill the fixtures row. With the results caller, status becomes
            // -1, and the results or live row is built in all three cases.
            if (!mTeamTotal1!!.isPredictionStarts) {
                if (scorecardCallfrom == null || scorecardCallfrom != UIConstants.RESULTS) {
                    // Only the status changes here. No header view is filled for a match whose
                    // prediction has not started.
                    predictionStatus = UIConstants.predictionYettoBegin
                } else {
                    predictionStatus = -1
                    if (PredictionResult != -1 && PredictionResult == UIConstants.RESULTS) {
                        makeResultScoresView()
                    } else {
                        makeLiveScoresView()
                    }
                }
            } else {
                if (mTeamTotal1!!.isPredictionClosed) {
                    if (scorecardCallfrom == null || scorecardCallfrom != UIConstants.RESULTS) {
                        predictionStatus = UIConstants.predictionClosed
                        makematchbeginsDatas()
                    } else {
                        predictionStatus = -1
                        if (PredictionResult != -1 && PredictionResult == UIConstants.RESULTS) {
                            makeResultScoresView()
                        } else {
                            makeLiveScoresView()
                        }
                    }
                } else {
                    if (scorecardCallfrom == null || scorecardCallfrom != UIConstants.RESULTS) {
                        predictionStatus = UIConstants.predictionStarts
                        makematchbeginsDatas()
                    } else {
                        predictionStatus = -1
                        if (PredictionResult != -1 && PredictionResult == UIConstants.RESULTS) {
                            makeResultScoresView()
                        } else {
                            makeLiveScoresView()
                        }
                    }
                }
            }






            // Tab names and the innings list are refreshed only when both team scorecards are
            // present.
            if (scoreDetail.entity!!.scoreCard!!.size > 1) {
                mTeamScore1 = scoreDetail.entity!!.scoreCard!!.get(0)
                requireView().findViewById<TextView>(R.id.tvTab1TeamName)
                    .setText(mTeamScore1!!.teamName)
                mTeamScore2 = scoreDetail.entity!!.scoreCard!!.get(1)
                requireView().findViewById<TextView>(R.id.tvTab2TeamName)
                    .setText(mTeamScore2!!.teamName)
                // Replays the saved tab, so new data is redrawn without switching the user's
                // selection.
                if (SelectedTabIndex == 0) {
                    onClick(requireView().findViewById<FrameLayout>(R.id.flTeam1Tab))
                } else {
                    onClick(requireView().findViewById<FrameLayout>(R.id.flTeam2Tab))
                }
            }
        }
    }

    /**
     * Fills the results row from both team totals: title, names, venue, scores, overs, logos, the
     * user's prediction outcome and the winner text. The title reads "<matchNumber> <matchType> •
     * <display date>", and the match number and space are dropped when the number is null.
     */
    private fun makeResultScoresView() {
        if (mTeamTotal1!!.matchNumber != null) {
            requireView().findViewById<View>(R.id.results_row).findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchNumber + " " + mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        } else {
            requireView().findViewById<View>(R.id.results_row).findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        }

        requireView().findViewById<View>(R.id.results_row).findViewById<TextView>(R.id.tv_team_one_name)
            .setText(mTeamTotal1!!.shortTeamName)

        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_venue)
            .setText(mTeamTotal1!!.venue)



        requireView().findViewById<View>(R.id.results_row).findViewById<TextView>(R.id.tv_team_two_name)
            .setText(mTeamTotal2!!.shortTeamName)
        // Scores read as runs / wickets, for example "145 / 6". Overs are formatted as, for
        // example, "19.5 / 20".
        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_run_wicket_team_one)
            .setText(
                mTeamTotal1!!.runs.toString() + " / " + mTeamTotal1!!.wickets
            )
        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_overs_variation_team_one)
            .setText(
                decimalFormat.format(mTeamTotal1!!.overs) + " / " + decimalFormat.format(
                    mTeamTotal1!!.totalOvers
                )
            )



        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_run_wicket_team_two)
            .setText(
                mTeamTotal2!!.runs.toString() + " / " + mTeamTotal2!!.wickets
            )
        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_overs_variation_team_two)
            .setText(
                decimalFormat.format(mTeamTotal2!!.overs) + " / " + decimalFormat.format(
                    mTeamTotal2!!.totalOvers
                )
            )



        // A logo is loaded only when its URL is non-null. Otherwise the image view keeps whatever
        // it showed before.
        var imageUrl: String? = mTeamTotal1!!.imageUrl
        if (imageUrl != null) {
            AppSpecificMethods.setImageIntoView(
                requireView().findViewById<View>(R.id.results_row)
                    .findViewById<CircleImageView>(R.id.iv_result_img_team_one).getContext(),
                requireView().findViewById<View>(R.id.results_row)
                    .findViewById<CircleImageView>(R.id.iv_result_img_team_one),
                imageUrl.toString()
            )
        }


        imageUrl = mTeamTotal2!!.imageUrl
        if (imageUrl != null) {
            AppSpecificMethods.setImageIntoView(
                requireView().findViewById<View>(R.id.results_row)
                    .findViewById<CircleImageView>(R.id.iv_result_img_team_two).getContext(),
                requireView().findViewById<View>(R.id.results_row)
                    .findViewById<CircleImageView>(R.id.iv_result_img_team_two),
                imageUrl.toString()
            )
        }





        // Built only when both predictionResult and predictionPoint exist. For example,
        // totalCorrect 3.0 and totalPoints 40.0 give "You predicted 3/5, earned 40 points".
        // Otherwise the previous text stays.
        val predictResultInfo: String?
        if (mTeamTotal1!!.predictionResult != null) {
            val predictionResultInfo = mTeamTotal1!!.predictionResult
            if (predictionResultInfo != null && predictionResultInfo.predictionPoint != null) {
                predictResultInfo =
                    "You predicted ${decimalFormat.format(predictionResultInfo.predictionPoint!!.totalCorrect)}/5, earned ${decimalFormat.format(
                        predictionResultInfo.predictionPoint!!.totalPoints
                    )} points"
                requireView().findViewById<View>(R.id.results_row)
                    .findViewById<TextView>(R.id.tv_prediction_result_info)
                    .setText(predictResultInfo.toString())
            }
        }

        requireView().findViewById<View>(R.id.results_row)
            .findViewById<TextView>(R.id.tv_won_by_text)
            .setText(mTeamTotal1!!.winnerInfo)


    }

    /**
     * Fills the live score row: names, overs, scores, logos, venue and title for both teams, the
     * batting-side highlight and each team's prediction info. The title follows the same
     * matchNumber/matchType/date pattern as the results row.
     */
    private fun makeLiveScoresView() {
        requireView().findViewById<TextView>(R.id.tvNameTeam1).text =
            mTeamTotal1!!.shortTeamName
        requireView().findViewById<TextView>(R.id.tvOverTeam1).text =
            decimalFormat.format(mTeamTotal1!!.overs) + " / " + decimalFormat.format(mTeamTotal1!!.totalOvers)
        requireView().findViewById<TextView>(R.id.tvScoreTeam1).text =
            mTeamTotal1!!.runs.toString() + " / " + mTeamTotal1!!.wickets

        requireView().findViewById<TextView>(R.id.tvNameTeam2).text =
            mTeamTotal2!!.shortTeamName

        var imageUrl: String? = mTeamTotal1!!.imageUrl
        if (imageUrl != null) {
            AppSpecificMethods.setImageIntoView(
                requireView().findViewById<CircleImageView>(R.id.ivLogoTeam1).getContext(),
                requireView().findViewById<CircleImageView>(R.id.ivLogoTeam1),
                imageUrl.toString()
            )
        }

        requireView().findViewById<TextView>(R.id.tvOverTeam2).text =
            decimalFormat.format(mTeamTotal2!!.overs) + " / " + decimalFormat.format(mTeamTotal2!!.totalOvers)
        requireView().findViewById<TextView>(R.id.tvScoreTeam2).text =
            mTeamTotal2!!.runs.toString() + " / " + mTeamTotal2!!.wickets



        requireView().findViewById<View>(R.id.live_score)
            .findViewById<TextView>(R.id.tvMatchLocation)
            .setText(mTeamTotal1!!.venue)

        if (mTeamTotal1!!.matchNumber != null) {
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchNumber + " " + mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        } else {
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        }

        imageUrl = mTeamTotal2!!.imageUrl
        if (imageUrl != null) {    AppSpecificMethods.setImageIntoView(
            requireView().findViewById<CircleImageView>(R.id.ivLogoTeam2).getContext(),
            requireView().findViewById<CircleImageView>(R.id.ivLogoTeam2),
            imageUrl.toString()
        )
        }


        // The second team counts as batting once its overs exceed 0. For example, overs 0.1 gives
        // team 2 colorAccent and team 1 white, while overs 0 does the reverse. With null overs or
        // no attached activity, neither side is restyled.
        if (activity != null) {
            val overs = mTeamTotal2!!.overs
            if (overs != null) {
                if (overs > 0) {
                    AppSpecificMethods.makeTeamAsBating(
                        requireView().findViewById<TextView>(R.id.tvNameTeam1),
                        requireView().findViewById<TextView>(R.id.tvOverTeam1),
                        requireView().findViewById<TextView>(R.id.tvScoreTeam1),
                        activity!!.getResources().getColor(R.color.colorWhite)
                    )
                    AppSpecificMethods.makeTeamAsBating(
                        requireView().findViewById<TextView>(R.id.tvNameTeam2),
                        requireView().findViewById<TextView>(R.id.tvOverTeam2),
                        requireView().findViewById<TextView>(R.id.tvScoreTeam2),
                        activity!!.getResources().getColor(R.color.colorAccent)
                    )
                } else {
                    AppSpecificMethods.makeTeamAsBating(
                        requireView().findViewById<TextView>(R.id.tvNameTeam1),
                        requireView().findViewById<TextView>(R.id.tvOverTeam1),
                        requireView().findViewById<TextView>(R.id.tvScoreTeam1),
                        activity!!.getResources().getColor(R.color.colorAccent)
                    )
                    AppSpecificMethods.makeTeamAsBating(
                        requireView().findViewById<TextView>(R.id.tvNameTeam2),
                        requireView().findViewById<TextView>(R.id.tvOverTeam2),
                        requireView().findViewById<TextView>(R.id.tvScoreTeam2),
                        activity!!.getResources().getColor(R.color.colorWhite)
                    )
                }
            }
        }


        // Both calls receive the same tvPredictionDesc view. The team B call runs second.
        AppSpecificMethods.setPredictInfo(
            mTeamTotal1!!.predictionInfo,
            mTeamTotal1!!,
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictTeam1),
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictPercentTeam1),
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictionDesc), UIConstants.TEAM_A,
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<View>(R.id.team_one_percent)
        )
        AppSpecificMethods.setPredictInfo(
            mTeamTotal2!!.predictionInfo,
            mTeamTotal2!!,
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictTeam2),
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictPercentTeam2),
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<TextView>(R.id.tvPredictionDesc), UIConstants.TEAM_B,
            requireView().findViewById<View>(R.id.live_score)
                .findViewById<View>(R.id.team_two_percent)
        )


    }

    /**
     * Fills the fixtures row for the open and closed prediction states: the predict button label
     * and icon, title, logos, venue, team names and the button's click handler.
     */
    private fun makematchbeginsDatas() {


        // With a null isPredicted, the button label, tick icon and time-to-predict holder are left
        // as they were.
        if (mTeamTotal1?.isPredicted != null) {
            if (mTeamTotal1?.isPredicted!!) {
                // For example, a winningTeamShortName of "ABC" gives the label "Predicted (ABC)".
                // A null short name gives "Predicted".
                var winningTeamName: String = ""
                if (mTeamTotal1?.winningTeamShortName != null) {
                    winningTeamName = " (${mTeamTotal1?.winningTeamShortName!!})"
                }

                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<TextView>(R.id.btn_predict_now)
                    .setText("Predicted$winningTeamName")
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<ImageView>(R.id.iv_Is_Predicted).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<LinearLayout>(R.id.llTimeToPredictHolder).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<TextView>(R.id.btn_predict_now)
                    .setText("Predict Now")
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<ImageView>(R.id.iv_Is_Predicted).visibility = View.GONE
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<LinearLayout>(R.id.llTimeToPredictHolder).visibility = View.VISIBLE
            }
        }


        if (mTeamTotal1?.matchNumber != null) {
            requireView().findViewById<View>(R.id.fixtures_row)
                .findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchNumber + " " + mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        } else {
            requireView().findViewById<View>(R.id.fixtures_row)
                .findViewById<TextView>(R.id.tv_match_title)
                .setText(
                    mTeamTotal1!!.matchType
                        .toString() + " • " + DateUtil.ConvertServerDatetoDisplayDate(
                        mTeamTotal1!!.startDate
                    )
                )

        }

        var imageUrl: String? = mTeamTotal1!!.imageUrl
        if (imageUrl != null) {
            AppSpecificMethods.setImageIntoView(
                requireView().findViewById<View>(R.id.fixtures_row).getContext(),
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<CircleImageView>(R.id.iv_img_team_one),
                imageUrl.toString()
            )
        }

        imageUrl = mTeamTotal2!!.imageUrl
        if (imageUrl != null) {
            AppSpecificMethods.setImageIntoView(
                requireView().findViewById<View>(R.id.fixtures_row).getContext(),
                requireView().findViewById<View>(R.id.fixtures_row)
                    .findViewById<CircleImageView>(R.id.iv_img_team_two),
                imageUrl.toString()
            )
        }




        requireView().findViewById<View>(R.id.fixtures_row)
            .findViewById<TextView>(R.id.tv_match_location)
            .setText(mTeamTotal1!!.venue)
        requireView().findViewById<View>(R.id.fixtures_row)
            .findViewById<TextView>(R.id.tv_team_one_name)
            .setText(mTeamTotal1!!.shortTeamName)
        requireView().findViewById<View>(R.id.fixtures_row)
            .findViewById<TextView>(R.id.tv_team_two_name)
            .setText(mTeamTotal2!!.shortTeamName)

        // The listener is replaced on every call. It forwards to the activity's
        // onPredictnowClicked only while an activity is attached.
        requireView().findViewById<View>(R.id.fixtures_row)
            .findViewById<TextView>(R.id.btn_predict_now)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (activity != null) {
                        val activity: ScoreCardActivity = activity as ScoreCardActivity
                        activity?.onPredictnowClicked()
                    }

                }
            })
    }

    /**
     * Flattens one innings into adapter rows in this order: batting header, batsmen who batted,
     * totals row, yet-to-bat line, bowling header, then every bowler from the other scorecard. For
     * example, 7 batsmen who batted and 5 bowlers give 1 + 7 + 1 + 1 + 1 + 5 = 16 rows.
     */
    fun selectTab(
        scoreTeam1Detail: ScoreTeamDetail, scoreTeam2Detail: ScoreTeamDetail,
        totalScore: EntityObject
    ) {

        val list: MutableList<ScorecardMultiModel> = ArrayList()

        // Adapter view types: 0 batting title, 1 batsman, 4 bowling title, 5 bowler
        list.add(ScorecardTitleView(0))
        for (batting in scoreTeam1Detail.batting!!) {
            batting.type = 1
            // Every batting entry has its type overwritten, but only those with isBatted set are
            // listed.
            if (batting.isBatted) {
                list.add(batting)
            }
        }


        // The totals row is taken from the team's EntityObject rather than summed from the batting
        // rows. Its runs, wickets and overs must be non-null.
        list.add(
            TotalScoreModel(
                wickets = totalScore.wickets!!, overs = totalScore.overs!!,
                total = totalScore.runs!!
            )
        )


        // yetToBat is appended as-is after the label, with no formatting.
        val yetToBat =
            "Yet to bat : " + scoreTeam1Detail.yetToBat
        list.add(YetToBatModel(yetToBat = yetToBat))




        list.add(ScorecardTitleView(4))
        // Bowlers are not filtered. Each one has its type overwritten before being listed.
        for (bowling in scoreTeam2Detail.bowling) {
            bowling.type = 5
            list.add(bowling)
        }





        // Replaces the whole adapter dataset on every tab selection or data refresh.
        mScorecardAdapter!!.updateDataSet(list)

    }

    /**
     * Cancels the countdown and unregisters the activity callback, so neither keeps writing into a
     * view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (timer != null) {
            timer?.cancel()
        }
        (activity as ScoreCardActivity).setFragmentRefreshListener(null)
    }

    companion object {

        /**
         * Packs the arguments that onCreateView reads. The start date is put only when non-null,
         * so a null date later means no countdown. All three integers are always put.
         */
        fun newInstance(
            matchId: String,
            matchstartdate: String?,
            scorecardCallfrom: Int,
            predictionStatus: Int,
            predictionresult: Int
        ): MatchScorecardFragment {
            val bundle: Bundle = Bundle()
            val fragment: MatchScorecardFragment = MatchScorecardFragment()
            bundle.putString(UIConstants.MATCHID, matchId)
            if (matchstartdate != null) {
                bundle.putString(UIConstants.MATCHSTARTDATE, matchstartdate)
            }

            bundle.putInt(UIConstants.SCORECARDFROM, scorecardCallfrom)
            bundle.putInt(UIConstants.predictionStatus, predictionStatus)
            bundle.putInt(UIConstants.predictionCallFromResult, predictionresult)

            fragment.setArguments(bundle)
            return fragment
        }
    }


}

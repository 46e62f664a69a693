/*
 * Binds a mixed list of match rows into a RecyclerView, where each TeamsObject's type picks a
 * live-score card, a plain title row or an upcoming-fixture row. Fixture rows take their
 * prediction state from the first team entry's flags and show one of three panel layouts. When
 * prediction has started, a fixture row also runs a CountDownTimer that its holder keeps; the
 * timer is cancelled when the holder is rebound or recycled. Live-score and fixture rows open
 * ScoreCardActivity with the match id, start date, short name, prediction status and a flag saying
 * which kind of row was tapped. setData swaps the whole list, and getDataSetPosition finds a row
 * by match id and replaces its team list in place.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores.adapter

import android.content.Intent
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.dashboard.fragments.livescores.model.TeamsObject
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.zeus.utils.DateUtil
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat
import java.util.Date

/**
 * The list is read for every count, type and bind, so it has to be replaced through setData for
 * the view to hear of the change; assigning dataSet directly leaves the RecyclerView unaware.
 */
class DashboardMultiViewAdapter(
    var dataSet: List<TeamsObject>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One formatter is shared by every live-score bind. "#.#" keeps at most one decimal and drops
     * a trailing zero, so an overs value of 12.3 prints "12.3", 20.0 prints "20" and 12.34 prints
     * "12.3".
     */
    val decimalFormat = DecimalFormat("#.#")

    /**
     * The view type comes from getItemViewType, which returns the row's own type field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 maps to a live-score card and 1 to a title row. Any other value, including
        // negative ones, falls through to a fixture row.
        when (viewType) {
            0 -> {
                val v: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.view_scorecard_highlights,
                    parent,
                    false
                )
                return LiveScoresViewHolder(v)
            }
            1 -> {
                val v: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.next_match_title,
                    parent,
                    false
                )
                return NextMatchTitle(v)
            }
            else -> {
                val v: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.fixtures_row,
                    parent,
                    false
                )
                return NextMatchFixturesViewHolder(v)
            }
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    // A row scrolled out, or dropped when the adapter leaves its list, stops its countdown.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? NextMatchFixturesViewHolder)?.timer?.cancel()
    }

    /**
     * The row's type is passed through unchanged, so it has to agree with the mapping in
     * onCreateViewHolder. Otherwise a row is bound with the wrong layout.
     */
    override fun getItemViewType(position: Int): Int {
        return dataSet[position].type
    }

    /**
     * The whole list is swapped and every row is rebound. Fixture rows cancel and restart their
     * countdowns during that rebind.
     */
    fun setData(rows: ArrayList<TeamsObject>) {
        dataSet = rows
        notifyDataSetChanged()
    }

    /**
     * Each holder kind is bound independently. NextMatchTitle has no branch here, so a title row
     * shows its layout exactly as it was inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var viewholder = holder
        val teams = dataSet[position]
        // The value stays 0 when the row has no team entries. The click lambdas below capture this
        // variable, and because nothing changes it after the bind, they send whatever value it
        // holds once the bind finishes.
        var predictionstatus = 0
        when (viewholder) {
            is NextMatchFixturesViewHolder -> {

                // A holder can be reused for another row while its old countdown is still running.
                // Without this cancel, the old timer would keep writing its digits into the views
                // of the new row.
                val timer = viewholder.timer
                if (timer != null) {
                    timer.cancel()
                }
                //Set Match team Name
                val teamsDatum = teams.teams
                if (teamsDatum != null) {
                    // Only the first entry supplies the title, venue, prediction flags and
                    // prediction label. The second entry supplies just the team-two name and logo.
                    if (teamsDatum!!.size > 0) {

                        val data = teamsDatum[0]
                        // tv_team_one_name
                        viewholder.itemView.findViewById<TextView>(R.id.tv_team_one_name).text =
                            data.shortTeamName

                        //tv_match_title
                        if (data.matchNumber != null) {
                            // With matchNumber "5" and matchType "ODI", the title reads "5 ODI • "
                            // followed by the display form of startDate.
                            viewholder.itemView.findViewById<TextView>(R.id.tv_match_title).text = data.matchNumber + " " + data.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(data.startDate)
                        } else {
                            viewholder.itemView.findViewById<TextView>(R.id.tv_match_title).text =
                                data.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(
                                    data.startDate
                                )
                        }

                        //tv_match_location
                        viewholder.itemView.findViewById<TextView>(R.id.tv_match_location).text =
                            data.venue

                        // There are three states. If prediction has started and is closed, the row
                        // shows the closed panel. If it has started and is still open, the row
                        // shows the predict-now panel. If it has not started, the row shows the
                        // yet-to-begin panel with a remaining-time text.
                        if (data.isPredictionStarts) {

                            if (data.isPredictionClosed) {
                                predictionstatus = UIConstants.predictionClosed
                                //Make Prediction Closed View Here
                                MakePredictionClosedView(viewholder)
                            } else {
                                predictionstatus = UIConstants.predictionStarts
                                //Make Predict Now View Here
                                MakePredictNowView(viewholder)
                            }
                            // A new countdown is started only in the started states and only when
                            // a start date exists. In every other case, the timer cancelled above
                            // stays stopped.
                            data.startDate?.let { startDate ->
                                //Show Timer Here
                                viewholder.showTimer(startDate, teamsDatum[0])
                            }

                        } else {

                            // The text comes from DateUtil and is set once per bind. Unlike the
                            // started states, it does not tick.
                            data.startDate?.let { startDate ->
                                viewholder.itemView.findViewById<TextView>(R.id.tv_yet_to_prediction_start).text =
                                    DateUtil.CalculateRemainingPredection(startDate)
                            }

                            //Make Prediction Yet to Begen View Here
                            MakePredictionYetToBeginView(viewholder)
                            // This value is set after the panel switch, but the click lambdas only
                            // read it later, so the order inside this branch does not change what
                            // they send.
                            predictionstatus = UIConstants.predictionYettoBegin

                        }

                        //iv_img_team_one
                        if (data!!.imageUrl != null) {
                            if (data.imageUrl != null) {
                                data.imageUrl?.let { imageUrl ->
                                    AppSpecificMethods.setImageIntoView(
                                        viewholder.itemView.context,
                                        viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_team_one),
                                        imageUrl
                                    )
                                }
                            }
                        } else {
                            viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_team_one)
                                .setImageDrawable(
                                    viewholder.itemView.context.getDrawable(
                                        R.drawable.ic_flag
                                    )
                                )
                        }

                        // The second team's name and logo are set only when there are at least two
                        // entries.
                        if (teamsDatum!!.size > 1) {
                            val datumSecondTeam = teamsDatum!![1]
                            // tv_team_two_name
                            viewholder.itemView.findViewById<TextView>(R.id.tv_team_two_name).text =
                                datumSecondTeam.shortTeamName

                            //iv_img_team_two
                            if (datumSecondTeam.imageUrl != null) {

                                datumSecondTeam.imageUrl?.let { imageUrl ->
                                    AppSpecificMethods.setImageIntoView(
                                        viewholder.itemView.context,
                                        viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_team_two),
                                        imageUrl
                                    )
                                }
                            } else {
                                viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_team_two)
                                    .setImageDrawable(
                                        viewholder.itemView.context.getDrawable(
                                            R.drawable.ic_flag
                                        )
                                    )
                            }
                        }

                        // isPredicted is tri-state. Null and false both show "Predict Now", hide
                        // the tick and show the time-to-predict holder. True shows "Predicted",
                        // hides that holder and shows the tick.
                        if (data?.isPredicted == null) {
                            viewholder.itemView.findViewById<TextView>(R.id.btn_predict_now).text =
                                "Predict Now"
                            viewholder.itemView.findViewById<ImageView>(R.id.iv_Is_Predicted).visibility =
                                View.GONE
                            viewholder.itemView.findViewById<LinearLayout>(R.id.llTimeToPredictHolder).visibility =
                                View.VISIBLE
                        }
                        val predicted = data?.isPredicted
                        if (predicted != null) {

                            if (predicted) {
                                val shortName = data?.winningTeamShortName
                                viewholder.itemView.findViewById<TextView>(R.id.btn_predict_now).text =
                                    "Predicted" + (if (shortName == null) "" else " (" + data?.winningTeamShortName + ")")
                                viewholder.itemView.findViewById<ImageView>(R.id.iv_Is_Predicted).visibility =
                                    View.VISIBLE
                                viewholder.itemView.findViewById<LinearLayout>(R.id.llTimeToPredictHolder).visibility =
                                    View.GONE
                            } else {
                                viewholder.itemView.findViewById<TextView>(R.id.btn_predict_now).text =
                                    "Predict Now"
                                viewholder.itemView.findViewById<ImageView>(R.id.iv_Is_Predicted).visibility =
                                    View.GONE
                                viewholder.itemView.findViewById<LinearLayout>(R.id.llTimeToPredictHolder).visibility =
                                    View.VISIBLE
                            }
                        }

                    }
                }
                // While prediction is open, tapping the row body does nothing, so the scorecard
                // can only be opened from the predict button. In every other state, the whole row
                // opens it.
                viewholder.itemView.setOnClickListener {
                    if (predictionstatus != UIConstants.predictionStarts) {
                        startScoreCordActivity(viewholder, predictionstatus, teams)
                    }
                }

                // The button opens the scorecard whatever the state, passing the same captured
                // status as the row click.
                viewholder.itemView.findViewById<TextView>(R.id.btn_predict_now)
                    .setOnClickListener {
                        startScoreCordActivity(viewholder, predictionstatus, teams)
                    }
            }

            is LiveScoresViewHolder -> {
                //live score
                val scoreEntity = teams.teams
                // With fewer than two entries no view is rebound, yet the row still opens the
                // scorecard; with no team list it has no click listener.
                if (scoreEntity != null) {
                    //tv_match_title
                    if(scoreEntity.size > 1) {
                        // The first entry is team A and the second is team B. The title, venue and
                        // predict description come from the first entry.
                        val data = scoreEntity[0]
                        val datumSecondTeam = scoreEntity[1]
                        // The match number is added only when present. For matchNumber null and
                        // matchType "T20", the title starts "T20 • " with no leading space.
                        viewholder.itemView.findViewById<TextView>(R.id.tv_match_title).text =
                            (data.matchNumber?.let { "$it " } ?: "") + data.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(
                                data.startDate
                            )
                        //tvMatchLocation
                        viewholder.itemView.findViewById<TextView>(R.id.tvMatchLocation).text =
                            data.venue

                        //tvNameTeam1
                        viewholder.itemView.findViewById<TextView>(R.id.tvNameTeam1).text =
                            data.shortTeamName
                        //tvOverTeam1
                        viewholder.itemView.findViewById<TextView>(R.id.tvOverTeam1).text =
                            decimalFormat.format(data.overs ?: 0) + " / " + decimalFormat.format(data.totalOvers ?: 0)

                        //tvScoreTeam1
                        viewholder.itemView.findViewById<TextView>(R.id.tvScoreTeam1).text =
                            data.runs.toString() + " / " + data.wickets.toString()



                        //tvNameTeam2
                        viewholder.itemView.findViewById<TextView>(R.id.tvNameTeam2).text =
                            datumSecondTeam.shortTeamName
                        //tvOverTeam2
                        viewholder.itemView.findViewById<TextView>(R.id.tvOverTeam2).text =
                            decimalFormat.format(datumSecondTeam.overs ?: 0) + " / " + decimalFormat.format(datumSecondTeam.totalOvers ?: 0)

                        //tvScoreTeam2
                        viewholder.itemView.findViewById<TextView>(R.id.tvScoreTeam2).text =
                            datumSecondTeam.runs.toString() + " / " + datumSecondTeam.wickets.toString()


                        //ivLogoTeam1
                        if (data!!.imageUrl != null) {
                            data.imageUrl?.let { imageUrl ->
                                AppSpecificMethods.setImageIntoView(
                                    viewholder.itemView.context,
                                    viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam1),
                                    imageUrl
                                )
                            }
                        } else {
                            viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam1)
                                .setImageDrawable(
                                    viewholder.itemView.context.getDrawable(
                                        R.drawable.ic_flag
                                    )
                                )
                        }

                        //ivLogoTeam2

                        if (datumSecondTeam.imageUrl != null) {

                            datumSecondTeam.imageUrl?.let { imageUrl ->
                                AppSpecificMethods.setImageIntoView(
                                    viewholder.itemView.context,
                                    viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam2),
                                    imageUrl
                                )
                            }
                        } else {
                            viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam2)
                                .setImageDrawable(
                                    viewholder.itemView.context.getDrawable(
                                        R.drawable.ic_flag
                                    )
                                )
                        }


                        //Set Predict Information here
                        AppSpecificMethods.setPredictInfo(
                            data.predictionInfo,
                            data,
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictTeam1),
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictPercentTeam1),
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictionDesc),
                            UIConstants.TEAM_A,
                            viewholder.itemView.findViewById<View>(R.id.team_one_percent)
                        )


                        AppSpecificMethods.setPredictInfo(
                            datumSecondTeam.predictionInfo,
                            datumSecondTeam,
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictTeam2),
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictPercentTeam2),
                            viewholder.itemView.findViewById<TextView>(R.id.tvPredictionDesc),
                            UIConstants.TEAM_B,
                            viewholder.itemView.findViewById<View>(R.id.team_two_percent)
                        )
                    }

                    viewholder.itemView.setOnClickListener {
                        // Live rows always send -1 as the prediction status, because no prediction
                        // state is worked out for them.
                        startScoreCordActivity(viewholder, -1, teams)
                    }
                } else viewholder.itemView.setOnClickListener(null)

            }
        }
    }

    /**
     * Kotlin picks between the two overloads by the holder's static type, which is the smart-cast
     * type in each when branch. This overload marks the source as RESULTS.
     */
    private fun startScoreCordActivity(
        viewholder: LiveScoresViewHolder,
        predictionstatus: Int,
        teams: TeamsObject
    ) {
        val intent = Intent(viewholder.itemView.context, ScoreCardActivity::class.java)

        val teamsDatum = teams.teams
        // The match id is taken only from the first team entry, and it is added only when present.
        // If the list is empty or the id is null, the activity gets no MATCHID extra.
        if (teamsDatum != null && teamsDatum.size > 0) {
            if (teamsDatum[0].matchId != null) {
                intent.putExtra(
                    UIConstants.MATCHID,
                    teamsDatum!![0].matchId
                )
            }
        }

        // The start date comes from AppSpecificMethods for the whole TeamsObject, and it is added
        // only when non-null.
        val matchStartDate = AppSpecificMethods.getMatchStartDate(teams)
        if (matchStartDate != null) {
            intent.putExtra(
                UIConstants.MATCHSTARTDATE,
                matchStartDate
            )
        }

        // The source flag is the only difference between this overload and the fixtures overload
        // below.
        intent.putExtra(
            UIConstants.SCORECARDFROM,
            UIConstants.RESULTS
        )
        intent.putExtra(UIConstants.predictionStatus, predictionstatus)
        intent.putExtra(UIConstants.SHORTNAME, AppSpecificMethods.getshortName(teams))
        viewholder.itemView.context.startActivity(intent)
    }

    /**
     * The steps are the same as the live-score overload, except that the source flag is FIXTURES.
     * A tap on a fixture row opens the scorecard marked as coming from fixtures.
     */
    private fun startScoreCordActivity(
        viewholder: NextMatchFixturesViewHolder,
        predictionstatus: Int,
        teams: TeamsObject
    ) {
        val intent = Intent(viewholder.itemView.context, ScoreCardActivity::class.java)

        val teamsDatum = teams.teams
        if (teamsDatum != null && teamsDatum.size > 0) {
            if (teamsDatum[0].matchId != null) {
                intent.putExtra(
                    UIConstants.MATCHID,
                    teamsDatum!![0].matchId
                )
            }
        }

        val matchStartDate = AppSpecificMethods.getMatchStartDate(teams)
        if (matchStartDate != null) {
            intent.putExtra(
                UIConstants.MATCHSTARTDATE,
                matchStartDate
            )
        }

        // This is the FIXTURES flag, which distinguishes fixture taps from live-score taps that
        // carry RESULTS.
        intent.putExtra(
            UIConstants.SCORECARDFROM,
            UIConstants.FIXTURES
        )
        intent.putExtra(UIConstants.predictionStatus, predictionstatus)
        intent.putExtra(UIConstants.SHORTNAME, AppSpecificMethods.getshortName(teams))
        viewholder.itemView.context.startActivity(intent)
    }

    /**
     * The row switches to the started layout. The match-begins countdown and bottom view are
     * shown, the prediction-begins timer is hidden, and only the closed holder is visible. Every
     * digit and colon is tinted with the closed colour.
     */
    private fun MakePredictionClosedView(viewholder: NextMatchFixturesViewHolder) {
        //enable ll_match_begins_timer show
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility =
            View.VISIBLE

        //disable ll_prediction_begins_timer hide
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility =
            View.GONE


        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
            View.VISIBLE


        //disable ll_predict_now_holder hide
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility =
            View.GONE


        //enable ll_prediction_closed_holder show
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility =
            View.VISIBLE

        //Days
        viewholder.itemView.findViewById<TextView>(R.id.tv_days_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )
        //colon1
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_one).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

        //Hour
        viewholder.itemView.findViewById<TextView>(R.id.tv_hour_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

        //colon2
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_two).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

        //Minute
        viewholder.itemView.findViewById<TextView>(R.id.tv_minute_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

        //colon3
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_three).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

        //Seconds
        viewholder.itemView.findViewById<TextView>(R.id.tv_seconds_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorprediction_closed
            )
        )

    }

    /**
     * This mirrors MakePredictionClosedView, with the predict-now holder shown instead of the
     * closed holder and the digits and colons tinted green. The two methods must change the same
     * set of views, so that switching a reused row between these states leaves no stale visibility
     * or colour.
     */
    private fun MakePredictNowView(viewholder: NextMatchFixturesViewHolder) {
        //enable ll_match_begins_timer show
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility =
            View.VISIBLE

        //disable ll_prediction_begins_timer hide
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility =
            View.GONE


        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
            View.VISIBLE


        //enable ll_predict_now_holder show
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility =
            View.VISIBLE


        //disable ll_prediction_closed_holder
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility =
            View.GONE

        //Days
        viewholder.itemView.findViewById<TextView>(R.id.tv_days_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )
        //colon1
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_one).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )

        //Hour
        viewholder.itemView.findViewById<TextView>(R.id.tv_hour_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )
        //colon2
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_two).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )
        //Minute
        viewholder.itemView.findViewById<TextView>(R.id.tv_minute_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )
        //colon3
        viewholder.itemView.findViewById<TextView>(R.id.tv_colon_three).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )

        //Seconds
        viewholder.itemView.findViewById<TextView>(R.id.tv_seconds_match_begins).setTextColor(
            viewholder.itemView.context.resources.getColor(
                R.color.colorGreenButton
            )
        )
    }

    /**
     * This hides the match-begins countdown and the bottom view and shows the prediction-begins
     * timer. It does not change the predict-now or closed holders or the digit colours; those keep
     * whatever the other two methods last set.
     */
    private fun MakePredictionYetToBeginView(viewholder: NextMatchFixturesViewHolder) {
        //disable ll_match_begins_timer hide
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility =
            View.GONE


        //disable ll_bottom_view hide
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
            View.GONE

        //enable ll_prediction_begins_timer show
        viewholder.itemView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility =
            View.VISIBLE

    }


    /**
     * Live-score cards have no fields of their own. Every view is looked up from itemView on each
     * bind.
     */
    class LiveScoresViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    /**
     * Title rows get no binding at all.
     */
    class NextMatchTitle(view: View) :
        RecyclerView.ViewHolder(view)


    /**
     * Owns the row's countdown so the adapter can cancel it when the holder is rebound or
     * recycled.
     */
    inner class NextMatchFixturesViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * The timer is null until showTimer runs for the first time. The adapter cancels it on
         * each rebind and recycle, but never sets it back to null.
         */
        var timer: CountDownTimer? = null

        /**
         * The new timer replaces the field without cancelling the old one, so the caller has to
         * cancel first, as onBindViewHolder does. The countdown length is the start time minus the
         * current time, in milliseconds, ticking once per second.
         */
        fun showTimer(matchStartDate: String, entity: EntityObject) {

            // If the start time has already passed the duration is zero or negative, and
            // CountDownTimer then finishes at once without a tick; onFinish sets the digits to zero.
            timer = object : CountDownTimer(
                DateUtil.getDateFromString(matchStartDate).getTime() - Date().getTime(),
                1000
            ) {
                // l is the number of milliseconds left. It is split into days, hours, minutes and
                // seconds by dividing by each unit and carrying the remainder down.
                override fun onTick(l: Long) {

                    // These are unit sizes in milliseconds: 1000 for a second, 60000 for a minute,
                    // 3600000 for an hour and 86400000 for a day.
                    val seconds: Long = 1000
                    val minutes = seconds * 60
                    val hours = minutes * 60
                    val days = hours * 24
                    var remaining = l
                    // For l = 90061000, the split gives 1 day with 3661000 left, then 1 hour with
                    // 61000 left, then 1 minute with 1000 left, then 1 second.
                    val daysnow: Long = remaining / days
                    remaining %= days
                    val hoursnow: Long = remaining / hours
                    remaining %= hours
                    val minutesnow: Long = remaining / minutes
                    remaining %= minutes
                    // The milliseconds left below one second are dropped, so a tick at 1999 ms
                    // shows 01 second.
                    val secondsnow: Long = remaining / seconds
                    val tvHourMatchBegins: TextView =
                        view.findViewById(R.id.tv_hour_match_begins)
                    // "%02d" pads to two digits, so 1 shows as "01". Values above 99, which only
                    // the day count can reach, print in full, so 120 days shows as "120".
                    tvHourMatchBegins.text = String.format("%02d", hoursnow)

                    val tvMinuteMatchBegins: TextView =
                        view.findViewById(R.id.tv_minute_match_begins)
                    tvMinuteMatchBegins.text = String.format("%02d", minutesnow)

                    val tvSecondsMatchBegins: TextView =
                        view.findViewById(R.id.tv_seconds_match_begins)
                    tvSecondsMatchBegins.text = String.format("%02d", secondsnow)

                    val tvDaysMatchBegins: TextView =
                        view.findViewById(R.id.tv_days_match_begins)
                    tvDaysMatchBegins.text = String.format("%02d", daysnow)

                }

                // At zero the digits show zero.
                override fun onFinish() {
                    // Only the text changes here. The layout, colours and prediction state stay as
                    // the last bind left them, until the row is bound again.
                    view.findViewById<TextView>(R.id.tv_hour_match_begins).text = "00"
                    view.findViewById<TextView>(R.id.tv_minute_match_begins).text = "00"
                    view.findViewById<TextView>(R.id.tv_seconds_match_begins).text = "00"
                    view.findViewById<TextView>(R.id.tv_days_match_begins).text = "00"
                }
            }.start()
        }
    }

    /**
     * The search finds the first row holding any entry whose matchId equals matchid. It replaces
     * that row's team list with the given one and returns the row's index, or -1 when no row
     * matches. The adapter is not notified here, so refreshing the returned row is left to the
     * caller.
     */
    fun getDataSetPosition(matchid: String?, teams: TeamsObject): Int {
        if (dataSet.size > 0) {
            for (i in dataSet.indices) {

                val rowTeams = dataSet[i].teams
                if (rowTeams != null) {
                    for (entityObject in rowTeams!!) {

                        // The match is checked against each entry of a row, not just the first, so
                        // a row is found whichever team entry carries the id.
                        if (entityObject.matchId.equals(matchid)) {
                            // This replaces the row's whole team list, not a single entry, and it
                            // changes the shared TeamsObject held in dataSet.
                            dataSet[i].teams = teams.teams
                            return i
                        }
                    }
                }
            }
        }

        // -1 is returned both when the list is empty and when no entry carries the id.
        return -1
    }
}

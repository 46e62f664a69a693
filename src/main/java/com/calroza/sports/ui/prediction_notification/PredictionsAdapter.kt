/*
 * Binds each match, held as a list of team entries, into a RecyclerView row that shows prediction
 * state, both teams and a countdown to the start. onBindViewHolder reads the first entry's
 * prediction flags to pick one of three row layouts through the Make…View helpers. It then fills
 * names and flags, and for open or closed predictions it starts the holder's CountDownTimer. Each
 * holder keeps one timer reference, and binding and recycling cancel it before it is replaced.
 * Taps build an Intent for ScoreCardActivity with the match id, start date, status and a short
 * title.
 */
package com.calroza.sports.ui.prediction_notification

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.zeus.utils.DateUtil

import kotlinx.android.synthetic.main.fixtures_row.view.*

import java.util.Date

/**
 * Each element of matchesList is one row; its first entry drives the row's status, date, venue and
 * first team, and its second entry, if any, supplies the second team.
 */
class PredictionsAdapter(var matchesList: ArrayList<List<EntityObject>>, var context: Context) : RecyclerView.Adapter<PredictionsAdapter.PredictionViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PredictionViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.fixtures_row, parent, false)
        return PredictionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return matchesList!!.size
    }

    override fun onBindViewHolder(viewholder: PredictionViewHolder, position: Int) {

        val mView = viewholder.mView
        // Stays 0 when the fixture list is empty, since no status branch runs.
        var predictionStatus = 0

        val fixtures = matchesList[position]
        // A reused holder may still have a timer ticking for another match, which would keep
        // overwriting this row's digits, so it is stopped before the row is rebound.
        viewholder.timer?.cancel()

        if (fixtures != null && fixtures.size > 0) {

            val team1 = fixtures[0]

            mView.findViewById<TextView>(R.id.tv_team_one_name).text = team1.shortTeamName
            mView.findViewById<TextView>(R.id.tv_match_title).text = team1.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(team1.startDate)
            mView.findViewById<TextView>(R.id.tv_match_location).text = team1.venue

            // Both flags are force-unwrapped, so a null value throws here; isPredictionClosed is
            // read only once predictions have started.
            if (team1.isPredictionStarts!!) {

                if (team1.isPredictionClosed!!) {
                    MakePredictionClosedView(viewholder)
                    predictionStatus = UIConstants.predictionClosed
                } else {
                    predictionStatus = UIConstants.predictionStarts
                    MakePredictNowView(viewholder)
                }

                // Closed and open rows both count down to the match start; only the digit colour
                // set by the helper differs.
                team1.startDate?.let { viewholder.showTimer(it, team1) }

            } else {

                team1.startDate?.let { mView.findViewById<TextView>(R.id.tv_yet_to_prediction_start).text = DateUtil.CalculateRemainingPredection(it) }

                MakePredictionYetToBeginView(viewholder)

                predictionStatus = UIConstants.predictionYettoBegin
            }

            // A URL that is present is loaded, and a null or empty one gets the flag placeholder,
            // so a recycled row never keeps the previous match's image.
            team1.imageUrl?.let {
                AppSpecificMethods.setImageIntoView(mView.context, mView.iv_img_team_one!!, it)

            }
            if (team1.imageUrl.isNullOrEmpty()) {
                mView.iv_img_team_one!!.setImageDrawable(mView.context.getDrawable(R.drawable.ic_flag))
            }

            if (fixtures.size > 1) {
                val team2 = fixtures[1]
                mView.tv_team_two_name.text = team2.shortTeamName

                team2.imageUrl?.let {
                    AppSpecificMethods.setImageIntoView(mView.context, mView.iv_img_team_two!!, it)

                }
                if (team2.imageUrl.isNullOrEmpty()) {
                    mView.iv_img_team_two!!.setImageDrawable(mView.context.getDrawable(R.drawable.ic_flag))
                }
            } else {
                mView.tv_team_two_name.text = ""
                mView.iv_img_team_two!!.setImageDrawable(mView.context.getDrawable(R.drawable.ic_flag))
            }

            // A null isPredicted is shown the same way as false: the "Predict Now" label, hidden
            // tick and visible time holder.
            if(team1.isPredicted == null) {
                mView.btn_predict_now.text="Predict Now"
                mView.iv_Is_Predicted.visibility = View.GONE
                mView.llTimeToPredictHolder.visibility= View.VISIBLE
            }


            team1.isPredicted?.let {

                if (it) {
                    // With winningTeamShortName "ABC" the label becomes "Predicted (ABC)"; without
                    // a winning team it is just "Predicted".
                    val winTeam = if (team1.winningTeamShortName != null) " (" + team1.winningTeamShortName + ")" else ""
                    mView.btn_predict_now.text="Predicted"+winTeam
                    mView.iv_Is_Predicted.visibility = View.VISIBLE
                    mView.llTimeToPredictHolder.visibility= View.GONE
                }
                else{
                    mView.btn_predict_now.text="Predict Now"
                    mView.iv_Is_Predicted.visibility = View.GONE
                    mView.llTimeToPredictHolder.visibility= View.VISIBLE

                }
            }




        }

        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // While predictions are open the row itself does nothing, so the only way into the
                // scorecard is the button; for other statuses both open it.
                if (predictionStatus != UIConstants.predictionStarts) {
                    startScoreCordActivity(viewholder, fixtures, predictionStatus)
                }
            }
        })

        // The button opens the scorecard in every status, passing the status captured at bind
        // time.
        mView.findViewById<TextView>(R.id.btn_predict_now).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startScoreCordActivity(viewholder, fixtures, predictionStatus)
            }
        })

    }

    // A recycled row's countdown stops; the activity clears the adapter at destroy so every row is
    // recycled.
    override fun onViewRecycled(holder: PredictionViewHolder) {
        holder.timer?.cancel()
    }

    inner class PredictionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var mView = view
        /**
         * Set by showTimer and cancelled by onBindViewHolder and onViewRecycled; only the latest
         * timer is kept here.
         */
        var timer: CountDownTimer? = null


        fun showTimer(matchStartDate: String, entity: EntityObject) {

            // The duration is the match start minus the current time. If the start has already
            // passed, the duration is not positive, no tick runs and onFinish resets the digits.
            timer = object : CountDownTimer(DateUtil.getDateFromString(matchStartDate).time - Date().time, 1000) {

                // Ticks arrive about once per second because of the 1000 ms interval passed to the
                // constructor.
                override fun onTick(millisUntilFinished: Long) {
                    val minuteMillis = 60 * 1000L
                    val hourMillis = 60 * minuteMillis
                    val dayMillis = 24 * hourMillis

                    // split the remaining time into days, hours, minutes and seconds
                    val days = millisUntilFinished / dayMillis
                    // Example: 90,061,000 ms left gives 1 day; the remainder modulo a day is
                    // 3,661,000 ms, which is 1 hour; modulo an hour it is 61,000 ms, which is 1
                    // minute; modulo a minute it is 1,000 ms, which is 1 second.
                    val hourse = (millisUntilFinished % dayMillis) / hourMillis
                    val minutes = (millisUntilFinished % hourMillis) / minuteMillis
                    val sec = (millisUntilFinished % minuteMillis) / 1000


                    // Each unit is padded to two digits, so the example shows 01, 01, 01, 01; a
                    // count of 100 or more days prints three digits.
                    mView.tv_hour_match_begins.text = String.format("%02d", hourse)
                    mView.tv_minute_match_begins.text = String.format("%02d", minutes)
                    mView.tv_seconds_match_begins.text = String.format("%02d", sec)
                    mView.tv_days_match_begins.text = String.format("%02d", days)
                }

                // The digits go back to zero, so a reused row shows none of another match's time.
                override fun onFinish() {
                    mView.tv_hour_match_begins.text = "00"
                    mView.tv_minute_match_begins.text = "00"
                    mView.tv_seconds_match_begins.text = "00"
                    mView.tv_days_match_begins.text = "00"
                }
            }.start()
        }
    }

    /**
     * Every extra except the match id and start date is always added; those two are added only
     * when they are non-null.
     */
    private fun startScoreCordActivity(viewholder: PredictionViewHolder, fixtures: List<EntityObject>, predictionstatus: Int) {
        val mView = viewholder.mView

        val intent = Intent(mView.context, ScoreCardActivity::class.java)

        fixtures?.let {
            fixtures[0].matchId?.let { intent.putExtra(UIConstants.MATCHID, it) }
            // The title is built as "first v second". For example "AAA" and "BBB" give "AAA v
            // BBB". A missing second entry gives "AAA v ", and a missing first name leaves only
            // "BBB".
            var short = ""
            fixtures[0].shortTeamName?.let { short = it + " v " }
            fixtures.getOrNull(1)?.shortTeamName?.let { short += it }
            fixtures[0].startDate?.let { intent.putExtra(UIConstants.MATCHSTARTDATE, it) }

            // Marks the scorecard as opened from the fixtures list, alongside the status so the
            // screen can match the row's state.
            intent.putExtra(UIConstants.SCORECARDFROM, UIConstants.FIXTURES)
            intent.putExtra(UIConstants.predictionStatus, predictionstatus)
            intent.putExtra(UIConstants.SHORTNAME, short)

            mView.context.startActivity(intent)
        }


    }

    /**
     * Used before predictions start: the match countdown and bottom bar are hidden and only the
     * time-until-prediction block shows, so the digit colours are left unchanged.
     */
    private fun MakePredictionYetToBeginView(viewholder: PredictionViewHolder) {
        val mView = viewholder.mView
        mView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility = View.VISIBLE


    }

    /**
     * Open state: shows the countdown and bottom bar with the predict-now holder, hides the closed
     * holder, and colours every digit and colon green.
     */
    private fun MakePredictNowView(viewholder: PredictionViewHolder) {
        var mView = viewholder.mView
        val green = mView.context.resources.getColor(R.color.colorGreenButton)

        mView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility = View.GONE

        mView.findViewById<TextView>(R.id.tv_days_match_begins).setTextColor(green)
        mView.findViewById<TextView>(R.id.tv_colon_one).setTextColor(green)

        mView.findViewById<TextView>(R.id.tv_hour_match_begins).setTextColor(green)
        mView.findViewById<TextView>(R.id.tv_colon_two).setTextColor(green)

        mView.findViewById<TextView>(R.id.tv_minute_match_begins).setTextColor(green)
        mView.findViewById<TextView>(R.id.tv_colon_three).setTextColor(green)

        mView.findViewById<TextView>(R.id.tv_seconds_match_begins).setTextColor(green)


    }

    /**
     * Closed state: the same layout as the open state, but the closed holder replaces the
     * predict-now holder and the digits and colons turn red. Because both helpers set every
     * colour, a recycled row never keeps the other state's colour.
     */
    private fun MakePredictionClosedView(viewholder: PredictionViewHolder) {

        val mView = viewholder.mView
        val red = mView.context.resources.getColor(R.color.colorprediction_closed)
        mView.findViewById<LinearLayout>(R.id.ll_match_begins_timer).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.ll_prediction_begins_timer).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.ll_predict_now_holder).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.ll_prediction_closed_holder).visibility = View.VISIBLE

        mView.findViewById<TextView>(R.id.tv_days_match_begins).setTextColor(red)
        mView.findViewById<TextView>(R.id.tv_colon_one).setTextColor(red)

        mView.findViewById<TextView>(R.id.tv_hour_match_begins).setTextColor(red)
        mView.findViewById<TextView>(R.id.tv_colon_two).setTextColor(red)

        mView.findViewById<TextView>(R.id.tv_minute_match_begins).setTextColor(red)
        mView.findViewById<TextView>(R.id.tv_colon_three).setTextColor(red)

        mView.findViewById<TextView>(R.id.tv_seconds_match_begins).setTextColor(red)
    }


}

/*
 * Feeds a RecyclerView with TeamsObject entries and shows each one as either a finished-match
 * result card or an ad banner row, chosen by the entry's type field. getItemViewType reads that
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills result cards
 * from the first two teams of the entry. It also attaches a click that opens ScoreCardActivity.
 * The list is shared mutable state: setResultsData swaps it and addResultsData appends to it, and
 * both then refresh every row. Ad rows request a new banner ad each time they are bound.
 */
package com.calroza.sports.ui.dashboard.fragments.results.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.livescores.model.TeamsObject
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.zeus.utils.DateUtil

import kotlinx.android.synthetic.main.match_results_row.view.*

import java.text.DecimalFormat

class ResultsAdapter(results: ArrayList<TeamsObject>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held by reference, so addResultsData also grows the ArrayList the caller passed in, not a
     * copy.
     */
    var results: ArrayList<TeamsObject> = results
    /**
     * Keeps at most one fractional digit and drops a zero fraction, so 19.4 prints "19.4" and 20.0
     * prints "20".
     */
    val decimalFormat = DecimalFormat("#.#")

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): RecyclerView.ViewHolder {
        // View type 1 is an ad banner row, everything else is a match result
        return if (viewtype != 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.match_results_row, parent, false)
            ResultsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ads_banner_row, parent, false)
            AdViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return results.size
    }

    /**
     * Any type other than 1, including 0, is routed to the result layout by onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = results[position].type

    fun setResultsData(results: ArrayList<TeamsObject>) {
        this.results = results
        // A full refresh rebinds every visible row, which makes visible ad rows load a new ad too.
        notifyDataSetChanged()
    }

    fun addResultsData(results: ArrayList<TeamsObject>) {
        this.results.addAll(results)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
        val matchdetail = results[position]
        if (viewholder is ResultsViewHolder) {
            val teams = matchdetail.teams
            // With null or empty teams no text is written, but the click listener below is still
            // attached.
            if (teams != null && teams.isNotEmpty()) {
                val teamOneObject = teams[0]
                // For example, matchNumber "12" and matchType "T20" give "12 T20 • <date>", and
                // without a number the title is "T20 • <date>".
                if (teamOneObject.matchNumber != null) {
                    viewholder.itemView.tv_match_title.text = "${teamOneObject.matchNumber} ${teamOneObject.matchType} \u2022 ${DateUtil.ConvertServerDatetoDisplayDate(teamOneObject.startDate)}"
                } else {
                    viewholder.itemView.tv_match_title.text = "${teamOneObject.matchType} \u2022 ${DateUtil.ConvertServerDatetoDisplayDate(teamOneObject.startDate)}"
                }
                viewholder.itemView.tv_venue.text = teamOneObject.venue
                viewholder.itemView.tv_team_one_name.text = teamOneObject.shortTeamName
                viewholder.itemView.tv_run_wicket_team_one.text = "${teamOneObject.runs} / ${teamOneObject.wickets}"
                // Null overs fall back to 0, so overs 19.4 with totalOvers 20 prints "19.4 / 20",
                // and two nulls print "0 / 0".
                viewholder.itemView.tv_overs_variation_team_one.text = "${decimalFormat.format(teamOneObject.overs ?: 0)} / ${decimalFormat.format(teamOneObject.totalOvers ?: 0)}"
                viewholder.itemView.tv_won_by_text.text = teamOneObject.winnerInfo
                // A URL that is empty but not null is first passed to setImageIntoView and then
                // replaced by the ic_flag placeholder below.
                if (teamOneObject.imageUrl != null) {
                    AppSpecificMethods.setImageIntoView(viewholder.itemView.context, viewholder.itemView.iv_result_img_team_one, teamOneObject.imageUrl ?: "")
                }
                if (teamOneObject.imageUrl.isNullOrEmpty()) {
                    viewholder.itemView.iv_result_img_team_one.setImageDrawable(viewholder.itemView.context.getDrawable(R.drawable.ic_flag))
                }
                // Shows "--" unless both predictionResult and predictionPoint exist. For example,
                // totalCorrect 3 and totalPoints 45 give "You predicted 3/5, earned 45 points".
                if (teamOneObject.predictionResult != null ) {
                    if (teamOneObject.predictionResult?.predictionPoint != null) {
                        val predicitonPointResponse = teamOneObject.predictionResult?.predictionPoint
                        if (predicitonPointResponse != null) {
                            val info = "You predicted ${decimalFormat.format(predicitonPointResponse.totalCorrect)}/5, earned ${decimalFormat.format(predicitonPointResponse.totalPoints)} points"
                            viewholder.itemView.tv_prediction_result_info.text = info
                        }
                    } else {
                        viewholder.itemView.tv_prediction_result_info.text = "--"
                    }
                } else {
                    viewholder.itemView.tv_prediction_result_info.text = "--"
                }
                // Team two views are only written when at least two teams exist. With one team
                // they are left as the layout or recycled view had them.
                if (teams.size > 1) {
                    val teamTwoObject = teams[1]
                    viewholder.itemView.tv_team_two_name.text = teamTwoObject.shortTeamName
                    viewholder.itemView.tv_run_wicket_team_two.text = "${teamTwoObject.runs} / ${teamTwoObject.wickets}"
                    viewholder.itemView.tv_overs_variation_team_two.text = "${decimalFormat.format(teamTwoObject.overs ?: 0)} / ${decimalFormat.format(teamOneObject.totalOvers ?: 0)}"
                    if (teamTwoObject.imageUrl != null) {
                        AppSpecificMethods.setImageIntoView(viewholder.itemView.context, viewholder.itemView.iv_result_img_team_two, teamTwoObject.imageUrl ?: "")
                    }
                    if (teamTwoObject.imageUrl.isNullOrEmpty()) {
                        viewholder.itemView.iv_result_img_team_two.setImageDrawable(viewholder.itemView.context.getDrawable(R.drawable.ic_flag))
                    }
                }
            }
            // The lambda captures this bind's matchdetail. The match id extra is added only when
            // the first team carries one, and RESULTS is sent under two keys as the source marker.
            viewholder.itemView.setOnClickListener {
                val intent = Intent(viewholder.itemView.context, ScoreCardActivity::class.java)
                val teams1 = matchdetail.teams
                if (teams1 != null && teams1.isNotEmpty()) {
                    val matchId = teams1[0].matchId
                    if (matchId != null) {
                        intent.putExtra(UIConstants.MATCHID, matchId.toString())
                    }
                }
                intent.putExtra(UIConstants.SHORTNAME,AppSpecificMethods.getshortName(matchdetail))
                intent.putExtra(UIConstants.SCORECARDFROM, UIConstants.RESULTS)
                intent.putExtra(UIConstants.predictionCallFromResult, UIConstants.RESULTS)
                viewholder.itemView.context.startActivity(intent)
            }

        } else if (viewholder is AdViewHolder) {
            // The banner is looked up and reloaded on every bind, not once per view holder.
            val adView = viewholder.view.findViewById<AdView>(R.id.adBanner)
            adSetup(adView)
        }
    }

    /**
     * Builds a default AdRequest with no extra parameters and starts loading it into the given
     * banner.
     */
    fun adSetup(adBannerView: AdView) {
        val adRequest = AdRequest.Builder().build()
        adBannerView.loadAd(adRequest)
    }

    class ResultsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Shows one card per TeamsObject in a RecyclerView, filling in the match title, venue, overs,
 * score, logos, batting colours and prediction views for the first two teams, and opening
 * ScoreCardActivity when a card is tapped. The adapter keeps the list it is given, and setData
 * refills that same list and rebinds every row. The view holder stores no view references, so
 * onBindViewHolder looks up each view by id on every bind. A tap builds an intent from the bound
 * TeamsObject, adding the match id, start date and short name as extras.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

/**
 * teamobjects is the list that getItemCount and onBindViewHolder read by position; setData changes
 * its contents rather than replacing it.
 */
class LiveScoresAdapter(
        var teamobjects: ArrayList<TeamsObject>
) :
        RecyclerView.Adapter<LiveScoresAdapter.MyLiveScoresViewHolder>() {

    /**
     * The pattern "#.#" keeps at most one fractional digit and drops a zero fraction, so 19.0
     * shows as "19" and 4.5 as "4.5".
     */
    val decimalFormat = DecimalFormat("#.#")

    /**
     * Passing false for attachToRoot leaves attaching the inflated card to the RecyclerView, while
     * parent still supplies its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyLiveScoresViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_scorecard_highlights, parent, false)
        return MyLiveScoresViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teamobjects.size
    }

    /**
     * The old contents are cleared before the new items are added, so the list holds only the new
     * items; notifyDataSetChanged then rebinds every visible row.
     */
    fun setData(teamobjects: ArrayList<TeamsObject>) {
        this.teamobjects?.clear()
        this.teamobjects.addAll(teamobjects)
        notifyDataSetChanged()
    }

    /**
     * When teams is null the method returns before any view is changed or a click listener is set.
     */
    override fun onBindViewHolder(viewholder: MyLiveScoresViewHolder, position: Int) {
        val teamobject: TeamsObject = teamobjects[position]
        teamobject.let {
            if (it.teams == null)
                return@let
            it?.teams?.let {
                // Only the first two entries are shown. With fewer than two, no text, logo or
                // colour is changed, but the click listener below is still attached.
                if (it.size > 1) {
                    val team1 = it[0]
                    val team2 = it[1]
                    // With matchNumber "3" and matchType "T20" the title reads "3 T20 • " plus the
                    // converted start date; without a matchNumber the number and its space are
                    // left out.
                    team1.matchNumber?.let {
                        viewholder.itemView.findViewById<TextView>(R.id.tv_match_title)
                                .setText("$it " + team1.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(team1.startDate))
                    } ?: kotlin.run {
                        viewholder.itemView.findViewById<TextView>(R.id.tv_match_title)
                                .setText(team1.matchType + " \u2022 " + DateUtil.ConvertServerDatetoDisplayDate(team1.startDate))
                    }

                    viewholder.itemView.findViewById<TextView>(R.id.tvMatchLocation).setText(team1.venue)

                    viewholder.itemView.findViewById<TextView>(R.id.tvNameTeam1).setText(team1.shortTeamName)
                    // A null overs or totalOvers value is shown as 0, so overs 12.3 of 20 read
                    // "12.3 / 20". Runs and wickets are inserted as they are, so 145 runs for 6
                    // wickets read "145 / 6".
                    viewholder.itemView.findViewById<TextView>(R.id.tvOverTeam1).setText(decimalFormat.format(team1?.overs ?: 0).toString() + " / " + decimalFormat.format(team1?.totalOvers ?: 0).toString())
                    viewholder.itemView.findViewById<TextView>(R.id.tvScoreTeam1).setText("${team1?.runs}" + " / " + "${team1?.wickets}")

                    viewholder.itemView.findViewById<TextView>(R.id.tvNameTeam2).setText(team2.shortTeamName)
                    viewholder.itemView.findViewById<TextView>(R.id.tvOverTeam2).setText(decimalFormat.format(team2?.overs ?: 0).toString() + " / " + decimalFormat.format(team2?.totalOvers ?: 0).toString())
                    viewholder.itemView.findViewById<TextView>(R.id.tvScoreTeam2).setText("${team2?.runs}" + " / " + "${team2?.wickets}")

                    // A team with an image URL has its logo loaded by setImageIntoView. Otherwise
                    // the ic_flag drawable is set, which also replaces any logo left on a recycled
                    // card.
                    if (team1.imageUrl != null) {
                        team1.imageUrl?.let { logo ->
                            AppSpecificMethods.setImageIntoView(
                                    viewholder.itemView.context,
                                    viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam1), logo)
                        }
                    } else {
                        viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam1).setImageDrawable(
                                viewholder.itemView.context.resources.getDrawable(
                                        R.drawable.ic_flag
                                ))
                    }

                    if (team2.imageUrl != null) {
                        team2.imageUrl?.let { logo ->

                            AppSpecificMethods.setImageIntoView(
                                    viewholder.itemView.context,
                                    viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam2), logo)
                        }
                    } else {
                        viewholder.itemView.findViewById<CircleImageView>(R.id.ivLogoTeam2).setImageDrawable(
                                viewholder.itemView.context.resources.getDrawable(
                                        R.drawable.ic_flag
                                ))
                    }
                    // Once team2 has overs greater than 0, team2's views get colorAccent and
                    // team1's get colorWhite; with 0 overs the colours are swapped. If team2.overs
                    // is null, neither call runs and the colours stay as they were.
                    team2.overs?.let { team2_over ->
                        if (team2_over > 0) {

                            AppSpecificMethods.makeTeamAsBating(viewholder.itemView.findViewById(R.id.tvNameTeam1)
                                    , viewholder.itemView.findViewById(R.id.tvScoreTeam1)
                                    , viewholder.itemView.findViewById(R.id.tvOverTeam1)
                                    , viewholder.itemView.resources.getColor(R.color.colorWhite))

                            AppSpecificMethods.makeTeamAsBating(viewholder.itemView.findViewById(R.id.tvNameTeam2)
                                    , viewholder.itemView.findViewById(R.id.tvScoreTeam2)
                                    , viewholder.itemView.findViewById(R.id.tvOverTeam2),
                                    viewholder.itemView.resources.getColor(R.color.colorAccent))
                        } else {
                            AppSpecificMethods.makeTeamAsBating(viewholder.itemView.findViewById(R.id.tvNameTeam1)
                                    , viewholder.itemView.findViewById(R.id.tvScoreTeam1)
                                    , viewholder.itemView.findViewById(R.id.tvOverTeam1),
                                    viewholder.itemView.resources.getColor(R.color.colorAccent))

                            AppSpecificMethods.makeTeamAsBating(viewholder.itemView.findViewById(R.id.tvNameTeam2)
                                    , viewholder.itemView.findViewById(R.id.tvScoreTeam2)
                                    , viewholder.itemView.findViewById(R.id.tvOverTeam2)
                                    , viewholder.itemView.resources.getColor(R.color.colorWhite))

                        }
                    }

                    // Both calls get the same tvPredictionDesc view, and team1's call runs before
                    // team2's.
                    viewholder.itemView.let { view ->

                        AppSpecificMethods.setPredictInfo(predictinfo = team1?.predictionInfo
                                , team = team1
                                , tvpredictteam = viewholder.itemView.findViewById(R.id.tvPredictTeam1)
                                , tvPredictPercentTeam = viewholder.itemView.findViewById(R.id.tvPredictPercentTeam1)
                                , tvPredDesc = viewholder.itemView.findViewById(R.id.tvPredictionDesc)
                                , teamName = UIConstants.TEAM_A
                                , percentBar = viewholder.itemView.findViewById(R.id.team_one_percent))

                        AppSpecificMethods.setPredictInfo(predictinfo = team2?.predictionInfo,
                                team = team2,
                                tvpredictteam = viewholder.itemView.findViewById(R.id.tvPredictTeam2),
                                tvPredictPercentTeam = viewholder.itemView.findViewById(R.id.tvPredictPercentTeam2),
                                tvPredDesc = viewholder.itemView.findViewById(R.id.tvPredictionDesc),
                                teamName = UIConstants.TEAM_B
                                , percentBar = viewholder.itemView.findViewById(R.id.team_two_percent))
                    }
                }

                // The tap handler always passes -1 as the prediction status, and it captures the
                // TeamsObject bound to this row.
                viewholder.itemView.setOnClickListener {
                    startScoreCordActivity(viewholder, -1, teamobject)
                }
            }
        }
    }

    /**
     * The match id is taken from the first team and added only when there is at least one team
     * with a non-null matchId. The start date is added only when getMatchStartDate returns
     * non-null. SCORECARDFROM is always RESULTS, and the prediction status and short name are
     * always added.
     */
    private fun startScoreCordActivity(
            viewholder: MyLiveScoresViewHolder,
            predictionstatus: Int,
            teamsObject: TeamsObject
    ) {
        val intent = Intent(viewholder.itemView.context, ScoreCardActivity::class.java)
        teamsObject.teams?.let {
            if (it.size > 0) {
                val firstTeam: EntityObject = it[0]
                firstTeam.matchId?.let {
                    intent.putExtra(UIConstants.MATCHID, it)
                }
            }
        }
        AppSpecificMethods.getMatchStartDate(teamsObject)?.let {
            intent.putExtra(UIConstants.MATCHSTARTDATE, it)
        }
        intent.putExtra(UIConstants.SCORECARDFROM, UIConstants.RESULTS)
        intent.putExtra(UIConstants.predictionStatus, predictionstatus)
        intent.putExtra(
                UIConstants.SHORTNAME,
                AppSpecificMethods.getshortName(teamsObject)
        )
        // The activity is started from the item view's context, so the screen opens from whatever
        // context the RecyclerView was inflated with.
        viewholder.itemView.context.startActivity(intent)
    }

    /**
     * The holder only wraps the inflated card; every view is found by id in onBindViewHolder.
     */
    class MyLiveScoresViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}

/*
 * Renders a scorecard as one RecyclerView list that mixes heading, batter, total, yet-to-bat and
 * bowler rows. Each item in mDataSet carries a type code, which getItemViewType passes on and
 * onCreateViewHolder maps to a layout and holder class. onBindViewHolder then picks a bind method
 * from the item's runtime class and casts the holder to match, so an item's type code and its
 * class must agree. updateDataSet replaces the whole list and redraws it.
 */
package com.calroza.sports.ui.scorecard.fragments.scorecard

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calroza.sports.R
import com.calroza.sports.ui.scorecard.model.PlayerBattingDetail
import com.calroza.sports.ui.scorecard.model.PlayerBowlingDetail

class ScorecardMultiViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, but changing it directly sends no notify call and leaves the list on
     * screen out of step; updateDataSet is the path that notifies.
     */
    var mDataSet: MutableList<ScorecardMultiModel> = mutableListOf()

    override fun getItemCount(): Int {
        return mDataSet.count()
    }


    /**
     * Copies the given items into the existing list instead of keeping the caller's list, so later
     * changes by the caller do not reach the adapter; notifyDataSetChanged then rebinds every row
     * without item animations.
     */
    fun updateDataSet(list: List<ScorecardMultiModel>) {
        mDataSet.clear()
        mDataSet.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The code returned here is the viewType that onCreateViewHolder receives, so it decides both
     * the layout and the holder class.
     */
    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].type
    }

    /**
     * Codes 0 to 5 give batting heading, batter, total, yet-to-bat, bowling heading and bowler
     * rows; any other code falls back to the batting heading.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_title_batsman,
                    parent,
                    false
                )
                TitleBatsMen(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_batsmen_score,
                    parent,
                    false
                )
                BatsMenScore(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_batting_total,
                    parent,
                    false
                )
                BattingTotal(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_next_batsmen,
                    parent,
                    false
                )
                YetToBatList(view)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_title_bowlers,
                    parent,
                    false
                )
                TitleBowler(view)
            }
            5 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_bowler_score,
                    parent,
                    false
                )
                BowlerScore(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_title_batsman,
                    parent,
                    false
                )
                TitleBatsMen(view)
            }
        }
    }

    /**
     * Heading rows match none of these checks and stay as inflated. Each cast assumes the item's
     * type code chose the matching holder, for example a PlayerBattingDetail must carry code 1 to
     * get a BatsMenScore, otherwise the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mDataSet[position]
        if (model is PlayerBattingDetail) {
            bindPlayerBattingDetail(holder as BatsMenScore, model)
        }
        if (model is PlayerBowlingDetail) {
            bindPlayerBowlingDetail(holder as BowlerScore, model)
        }
        if (model is YetToBatModel) {
            bindYetToBatDetail(holder as YetToBatList, model)
        }
        if (model is TotalScoreModel) {
            bindTotalScoreDetail(holder as BattingTotal, model)
        }
    }

    fun bindPlayerBattingDetail(holder: BatsMenScore, objPlayer: PlayerBattingDetail) {
        // The comparison ignores case but not wording or spacing, so "Not Out" turns the name
        // bright green while any other text leaves it white.
        if (objPlayer.dismissalInfo.toLowerCase() == "not out") {
            holder.tvPlayerName.setTextColor(holder.itemView.context.resources.getColor(R.color.colorBrightGreen))
        } else {
            holder.tvPlayerName.setTextColor(holder.itemView.context.resources.getColor(R.color.colorWhite))
        }
        holder.tvPlayerName.text = objPlayer.playerDetails.name
        holder.tvDismissStatus.text = objPlayer.dismissalInfo
        holder.tvBatsMenRun.text = objPlayer.runs.toString()
        holder.tvBatsMenBalls.text = objPlayer.balls.toString()
        holder.tvBatsMenSR.text = objPlayer.strikeRate.toString()
        holder.tvBatsMenFours.text = objPlayer.fours.toString()
        holder.tvBatsMenSixs.text = objPlayer.sixes.toString()
    }

    fun bindPlayerBowlingDetail(holder: BowlerScore, objPlayer: PlayerBowlingDetail) {
        holder.tvBowlerName.text = objPlayer.playerDetails.name
        holder.tvBowlerOver.text = objPlayer.overs.toString()
        holder.tvBowlerRun.text = objPlayer.runs.toString()
        holder.tvBowlerWicket.text = objPlayer.wickets.toString()
        holder.tvBowlerEcon.text = objPlayer.economyRate.toString()
        holder.tvBowlerDots.text = objPlayer.dotsBowled.toString()
    }

    fun bindYetToBatDetail(holder: YetToBatList, objModel: YetToBatModel) {
        holder.tvNextManList.text = objModel.mYetToBatInfo
    }

    fun bindTotalScoreDetail(holder: BattingTotal, objModel: TotalScoreModel) {
        // For example wickets "7" and overs 20.0f give "(7 wickets; 20.0 overs)".
        holder.tvTotalDesc.text =
            "(" + objModel.mWickets + " wickets; " + objModel.mOvers + " overs)"
        holder.tvTotalScore.text = objModel.mTotal.toString()
    }

    /**
     * Used for code 0 and for unknown codes; it has no fields and is never bound.
     */
    class TitleBatsMen(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * All child views are looked up once when the holder is created, so rebinding a recycled row
     * does no view search.
     */
    class BatsMenScore(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPlayerName: TextView = itemView.findViewById(R.id.tvBatsmenName)
        val tvDismissStatus: TextView = itemView.findViewById(R.id.tvBatsmenWicketStatus)
        val tvBatsMenRun: TextView = itemView.findViewById(R.id.tvBatsMenRun)
        val tvBatsMenBalls: TextView = itemView.findViewById(R.id.tvBatsMenBalls)
        val tvBatsMenSR: TextView = itemView.findViewById(R.id.tvBatsMenSR)
        val tvBatsMenFours: TextView = itemView.findViewById(R.id.tvBatsMenFours)
        val tvBatsMenSixs: TextView = itemView.findViewById(R.id.tvBatsMenSixs)
    }

    class BattingTotal(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTotalDesc: TextView = itemView.findViewById(R.id.tvTotalDesc)
        val tvTotalScore: TextView = itemView.findViewById(R.id.tvTotalScore)
    }

    class YetToBatList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNextManList: TextView = itemView.findViewById(R.id.tvNextManList)
    }

    /**
     * Used for code 4; like TitleBatsMen it is never bound.
     */
    class TitleBowler(itemView: View) : RecyclerView.ViewHolder(itemView)

    class BowlerScore(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBowlerName: TextView = itemView.findViewById(R.id.tvBowlerName)
        val tvBowlerOver: TextView = itemView.findViewById(R.id.tvBowlerOver)
        val tvBowlerRun: TextView = itemView.findViewById(R.id.tvBowlerRun)
        val tvBowlerWicket: TextView = itemView.findViewById(R.id.tvBowlerWicket)
        val tvBowlerEcon: TextView = itemView.findViewById(R.id.tvBowlerEcon)
        val tvBowlerDots: TextView = itemView.findViewById(R.id.tvBowlerDots)
    }
}

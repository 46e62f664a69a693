/*
 * Holds one bowler's figures, with overs and economy rate as Float and the counts as Int. It
 * extends ScorecardMultiModel like the batting detail.
 */
package com.calroza.sports.ui.scorecard.model

import com.calroza.sports.ui.scorecard.fragments.scorecard.ScorecardMultiModel

data class PlayerBowlingDetail(
    val maiden: Int,
    val playerDetails: PlayerDetail,
    val overs: Float,
    val economyRate: Float,
    val runs: Int,
    val wickets: Int,
    val dotsBowled: Int
):ScorecardMultiModel()

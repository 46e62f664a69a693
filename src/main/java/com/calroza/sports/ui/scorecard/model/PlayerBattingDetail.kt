/*
 * Holds one batter's innings figures and dismissal text. Strike rate is an Int here. Extending
 * ScorecardMultiModel lets it be used wherever that base type is expected.
 */
package com.calroza.sports.ui.scorecard.model

import com.calroza.sports.ui.scorecard.fragments.scorecard.ScorecardMultiModel

data class PlayerBattingDetail(
    val strikeRate: Int,
    val balls: Int,
    val sixes: Int,
    val playerDetails: PlayerDetail,
    val battingorder: Int,
    val fours: Int,
    val runs: Int,
    val isBatted: Boolean,
    val dismissalInfo: String
):ScorecardMultiModel()

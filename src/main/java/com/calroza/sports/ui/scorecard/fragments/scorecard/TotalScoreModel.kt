/*
 * Holds one innings total for the scorecard list; type 2 selects the BattingTotal row.
 */
package com.calroza.sports.ui.scorecard.fragments.scorecard

class TotalScoreModel(wickets: String, overs: Float, total: String) : ScorecardMultiModel() {
    override var type: Int = 2
    val mWickets = wickets
    val mOvers = overs
    val mTotal = total
}

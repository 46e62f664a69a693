package com.calroza.sports.ui.scorecard.fragments.scorecard

/**
 * A title row: 0 for batting, 4 for bowling.
 */
class ScorecardTitleView(override var type: Int) : ScorecardMultiModel()

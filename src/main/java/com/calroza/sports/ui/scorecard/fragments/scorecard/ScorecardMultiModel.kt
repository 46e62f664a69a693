package com.calroza.sports.ui.scorecard.fragments.scorecard

/**
 * A scorecard row; type picks its layout in ScorecardMultiViewAdapter.
 */
open class ScorecardMultiModel {
    open var type: Int = 0
}

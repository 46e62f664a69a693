package com.calroza.sports.ui.scorecard.fragments.scorecard

class YetToBatModel(yetToBat: String) : ScorecardMultiModel() {
    /**
     * Type 3 makes the adapter inflate the yet-to-bat row for this model.
     */
    override var type: Int = 3
    val mYetToBatInfo = yetToBat
}

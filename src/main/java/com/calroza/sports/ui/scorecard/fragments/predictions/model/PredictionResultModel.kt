/*
 * Holds one prediction row's fields, all nullable; the adapter blanks or hides each null one.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions.model

data class PredictionResultModel (var prediciton:String?,var userPrediction: String?,
                                  var totalPrediction: String?,var totalPercentage: String?,
                                  var is_winner:Boolean?,var team:String?) {

}

/*
 * Holds one prediction result, and every field is nullable, so absent values stay null.
 */
package com.calroza.sports.responses

data class InnerPredicitonResultResponse(
        var userPrediction: String?,
        var totalPrediction: String?,
        var totalPercentage: String?,
        var is_winner: Boolean?,
        var team: String?) {

}

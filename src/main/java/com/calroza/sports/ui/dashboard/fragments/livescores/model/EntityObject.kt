/*
 * Holds one team's entry in a match listing, mixing score figures, match details and prediction
 * data; every constructor field is nullable and mutable.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores.model

import com.google.gson.JsonElement
import com.calroza.sports.responses.EntityPredicitonResultResponse

data class EntityObject(

    var teamName: String?,
    var teamId: String?,
    var imageUrl: String?,
    var overs: Float?,
    var runs: String?,
    var wickets: String?,
    var venue: String?,
    var tossWinner: Boolean?,
    var matchType: String?,
    var totalOvers: Double?,
    var predictionInfo: JsonElement?,
    var winnerInfo: String?,
    var shortTeamName: String?,
    var startDate: String?,
    var predictionResult: EntityPredicitonResultResponse?,
    var matchId: String?,
    var matchNumber: String?,
    var isPredicted: Boolean?,
    var winningTeamShortName: String?,

    ) {
    /**
     * These flags sit outside the constructor, so data-class equals, hashCode, copy and toString
     * ignore them; they start false.
     */
    var isPredictionStarts = false
    var isPredictionClosed = false

}

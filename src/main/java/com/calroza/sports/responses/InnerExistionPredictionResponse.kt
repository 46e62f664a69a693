package com.calroza.sports.responses

/**
 * One saved pick: the chosen team's or player's id and its name.
 */
data class InnerExistionPredictionResponse(
        var id: String?,
        var name: String?)

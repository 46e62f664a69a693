/*
 * Groups a userId with six InnerPredicitonPayload fields; every field is mutable and starts null,
 * so readers must null-check each before use.
 */
package com.calroza.sports.responses

class PredictionPayload {

    var userId : String? = null
    var sportsMatch : InnerPredicitonPayload? = null
    var sportsMatchTeam : InnerPredicitonPayload? = null
    var manOfTheMatch : InnerPredicitonPayload? = null
    var maxScore : InnerPredicitonPayload? = null
    var maxWickets : InnerPredicitonPayload? = null
    var maxSix : InnerPredicitonPayload? = null

}

/*
 * Holds a prediction count as text and the matches as an unparsed Gson JsonObject.
 */
package com.calroza.sports.ui.prediction_notification.model

import com.google.gson.JsonObject

data class UpcomingPredictionEntity (
    var totalPredictionCount : String?,
    var matches: JsonObject?
)

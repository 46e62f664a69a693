/*
 * Bowling stats for each match format, kept as raw nullable Gson objects.
 */
package com.calroza.sports.ui.playerdetail.model

import com.google.gson.JsonObject

data class BowlingStatsObject(
        var tests: JsonObject?,
        var ODIs: JsonObject?,
        var T20Is: JsonObject?
)

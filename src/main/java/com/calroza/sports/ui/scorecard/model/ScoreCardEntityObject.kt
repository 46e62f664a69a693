/*
 * Groups a match's raw JSON details with its per-team score cards and team entries.
 */
package com.calroza.sports.ui.scorecard.model

import com.google.gson.JsonObject

data class ScoreCardEntityObject(
    var matchDetails: JsonObject,
    var scoreCard: List<ScoreTeamDetail>,
    var teams: List<MatchTeamsObject>
)

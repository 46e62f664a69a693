/*
 * Pairs a team name with its editable player list, both Java-serializable.
 */
package com.calroza.sports.ui.scorecard.model

import java.io.Serializable

data class MatchTeamsObject(
    var teamName: String,
    var players: MutableList<PlayerObject>
) : Serializable

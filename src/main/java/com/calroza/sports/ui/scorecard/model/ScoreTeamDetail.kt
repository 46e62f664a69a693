/*
 * Holds one team's scorecard: batting and bowling rows, players, a batting-first flag and a single
 * yet-to-bat string.
 */
package com.calroza.sports.ui.scorecard.model

data class ScoreTeamDetail (
    val teamName: String,
    val isTeamBatFirst: Boolean,
    val team_id: Int,
    val shortTeamName: String,
    val batting: List<PlayerBattingDetail>,
    val players: List<Players>,
    val bowling: List<PlayerBowlingDetail>,
    val yetToBat: String
)

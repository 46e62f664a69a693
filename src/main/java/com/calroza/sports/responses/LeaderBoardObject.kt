/*
 * Describes one leaderboard row, with points and rank kept as nullable strings.
 */
package com.calroza.sports.responses

data class LeaderBoardObject(
    var continuosFivePoints: String?,
    var name: String?,
    var imageUrl: String?,
    var dailyPredictPoints: String?,
    var totalPoints: String?,
    var rank: String?,
    var country: String
)

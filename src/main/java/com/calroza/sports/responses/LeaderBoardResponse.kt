/*
 * Holds a message, a status flag and a list of LeaderBoardObject entries.
 */
package com.calroza.sports.responses

data class LeaderBoardResponse(
    var message: String,
    var status: Boolean,
    var entityList: List<LeaderBoardObject>
)

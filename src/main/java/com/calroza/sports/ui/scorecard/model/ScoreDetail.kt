/*
 * Wraps one scorecard entity with a message, a status flag and a response code.
 */
package com.calroza.sports.ui.scorecard.model

data class ScoreDetail(
    var message: String,
    var entity: ScoreCardEntityObject,
    var status: Boolean,
    var responseCode: Int

)

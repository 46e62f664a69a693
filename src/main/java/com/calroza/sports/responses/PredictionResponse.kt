/*
 * Carries a message, a Boolean status flag and an integer responseCode.
 */
package com.calroza.sports.responses

data class PredictionResponse(
    var message: String,
    var status: Boolean,
    var responseCode: Int,

)

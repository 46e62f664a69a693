/*
 * Wraps a Gson JsonObject entity together with a message, a success flag and a response code.
 */
package com.calroza.sports.responses

import com.google.gson.JsonObject

data class GenericResponse(
    var message: String,
    var entity: JsonObject,
    var status: Boolean,
    var responseCode: Int
)

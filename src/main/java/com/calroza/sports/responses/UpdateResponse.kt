/*
 * Wraps a message and a status flag around a UserResponse.
 */
package com.calroza.sports.responses

import com.calroza.sports.responses.login.UserResponse

data class UpdateResponse(
    var message: String,
    var status: Boolean,
    var entity: UserResponse
)

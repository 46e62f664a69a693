/*
 * Holds an upload's message, status text and resulting ImageEntity as one mutable value.
 */
package com.calroza.sports.responses

data class UploadProfilePicResponse(
    var message: String,
    var entity: ImageEntity,
    var status: String
)

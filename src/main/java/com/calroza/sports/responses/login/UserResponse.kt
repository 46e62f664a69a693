/*
 * Read-only user record that ties an id and user name to a required Employee and image URL.
 */
package com.calroza.sports.responses.login

data class UserResponse(
    val id: String,
    val userName: String,
    val employee: Employee,
    val imageUrl: String
)

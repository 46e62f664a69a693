/*
 * Carries a message, a boolean status and a mutable list of VersionObject entries.
 */
package com.calroza.sports.responses

import java.util.ArrayList

data class VersionCheckResponse(
    var message: String,
    var status: Boolean,
    var entityList: ArrayList<VersionObject>,
)

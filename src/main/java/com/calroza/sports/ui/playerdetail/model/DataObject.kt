/*
 * Pairs raw batting and bowling JSON, and only batting may be null.
 */
package com.calroza.sports.ui.playerdetail.model

import com.google.gson.JsonObject

data class DataObject(
        var batting: JsonObject?,
        var bowling: JsonObject
)

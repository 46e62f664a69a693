/*
 * Holds a series-list reply: message, status, code, count, raw JSON entity and series list.
 */
package com.calroza.sports.responses.serieslist

import org.json.JSONObject

data class SeriesListResponse(
    var message: String,
    var entity: JSONObject?,
    var status: Boolean?,
    var entityList: List<SeriesObject>?,
    var responseCode: Int?,
    var totalCount: Int?
)

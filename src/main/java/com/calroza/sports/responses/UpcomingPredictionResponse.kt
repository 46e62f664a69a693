/*
 * Wraps an UpcomingPredictionEntity; every field, including status, responseCode and totalCount,
 * is a nullable String.
 */
package com.calroza.sports.responses

import com.calroza.sports.ui.prediction_notification.model.UpcomingPredictionEntity

data class UpcomingPredictionResponse(
    var message: String?,
    var entity: UpcomingPredictionEntity?,
    var status: String?,
    var responseCode: String?,
    var totalCount: String?
)

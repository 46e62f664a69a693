/*
 * Pairs a nullable message and a status flag with a non-null EntityPredicitonResultResponse.
 */
package com.calroza.sports.responses

data class PredictionResultResponse (
   var message: String?,
   var status: Boolean,
   var entity: EntityPredicitonResultResponse
)

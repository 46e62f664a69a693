/*
 * Bundles five prediction categories, each typed InnerExistionPredictionResponse, into one object.
 */
package com.calroza.sports.responses

/**
 * Plain class, so equals and toString come from Any rather than from the five properties.
 */
class ExistingPredictionResponse(
     var max_wickets: InnerExistionPredictionResponse,
     var max_sixes: InnerExistionPredictionResponse,
     var max_score: InnerExistionPredictionResponse,
     var winning_team: InnerExistionPredictionResponse,
     var man_of_the_match: InnerExistionPredictionResponse
){
}

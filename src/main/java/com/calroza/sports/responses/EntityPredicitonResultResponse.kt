/*
 * Groups five prediction results, for wickets, sixes, score, winning team and man of the match,
 * with a prediction point.
 */
package com.calroza.sports.responses

data class EntityPredicitonResultResponse(
    var max_wickets: InnerPredicitonResultResponse,
    var max_sixes : InnerPredicitonResultResponse,
    var max_score : InnerPredicitonResultResponse,
    var winning_team : InnerPredicitonResultResponse,
    var man_of_the_match : InnerPredicitonResultResponse,
    var predictionPoint: PreditionPointResponse
    )

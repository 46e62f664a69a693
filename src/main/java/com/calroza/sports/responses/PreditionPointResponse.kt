/*
 * Holds totalCorrect and totalPoints, both kept as Double values.
 */
package com.calroza.sports.responses

data class PreditionPointResponse(
    var totalCorrect: Double,
    var totalPoints: Double
)

/*
 * Lets a receiver get each ScoreDetail the scorecard activity observes.
 */
package com.calroza.sports.ui.scorecard

import com.calroza.sports.ui.scorecard.model.ScoreDetail

interface ScoreCardListener{
    fun UpdateDetails(scoreDetail: ScoreDetail)
}

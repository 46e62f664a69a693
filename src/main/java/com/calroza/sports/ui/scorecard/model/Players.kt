/*
 * Wraps one PlayerDetail, so equality depends on its id, name and image URL.
 */
package com.calroza.sports.ui.scorecard.model

data class Players(
        val playerDetails: PlayerDetail
)

/*
 * Identifies a player by numeric id, name and image URL for batting and bowling rows.
 */
package com.calroza.sports.ui.scorecard.model

data class PlayerDetail(
        val id: Int,
        val name: String,
        val imageUrl: String
)

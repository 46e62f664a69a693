/*
 * A team-list player entry whose id, name and playing-XI flag may each be null.
 */
package com.calroza.sports.ui.scorecard.model

import java.io.Serializable

data class PlayerObject(
    var player_id: String?,
    var player_name: String?,
    var is_playing_xi: Boolean?
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore this and teamLogo.
     */
    var isSelected: Boolean = false
    var teamLogo: String? = null
}

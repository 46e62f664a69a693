/*
 * Holds one player's profile as parsed from the player-stats response; every field, including the
 * nested DataObject, may be null.
 */
package com.calroza.sports.ui.playerdetail.model

data class PlayerDetailResponse(var pid: String?,
                           var imageURL:String?,
                           var battingStyle:String?,
                           var bowlingStyle:String?,
                           var fullName:String?,
                           var currentAge:String?,
                           var data:DataObject?)

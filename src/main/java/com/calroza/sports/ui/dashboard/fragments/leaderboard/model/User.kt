/*
 * Holds one leaderboard entry; every field is a nullable, mutable string.
 */
package com.calroza.sports.ui.dashboard.fragments.leaderboard.model

data class User(

    var name : String?,
    var country:String?,
    var score:String?,
    var rank:String?,
    var imageUrl:String?


)

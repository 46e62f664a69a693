/*
 * One grid row whose five strings go unchanged into the row's text views.
 */
package com.calroza.sports.ui.playerdetail.model

data class PlayerDetailGridModel(
        var title: String,
        var matches: String,
        var runsballs: String,
        var fiftyswickets: String,
        var hundredsecon: String
)

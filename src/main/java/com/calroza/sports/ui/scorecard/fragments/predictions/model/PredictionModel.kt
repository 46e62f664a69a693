/*
 * Holds two lists of raw Gson JsonObjects: team names and players.
 */
package com.calroza.sports.ui.scorecard.fragments.predictions.model

import com.google.gson.JsonObject

class PredictionModel(var teamName : ArrayList<JsonObject>,var players : ArrayList<JsonObject>) {
}

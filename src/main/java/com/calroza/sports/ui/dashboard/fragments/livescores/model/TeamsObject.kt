/*
 * Groups teams under a key by parsing a JSON array string into EntityObject entries at
 * construction.
 */
package com.calroza.sports.ui.dashboard.fragments.livescores.model

import com.google.gson.GsonBuilder

class TeamsObject(var teamKey: String, var teamValueList: String) {
    var type = 0
    var teams: List<EntityObject>? = null

    init {

        // An empty string leaves teams null rather than an empty list.
        if (teamValueList.isNotEmpty()) {
            val gson = GsonBuilder().setPrettyPrinting().create()
            teams = gson.fromJson(teamValueList, Array<EntityObject>::class.java).toList()
        }


    }

}

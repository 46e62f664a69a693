/*
 * Captures the generic type of a String to EntityObject-list map for Gson parsing.
 */
package com.calroza.sports.ui.scorecard.fragments.scorecard

import com.google.gson.reflect.TypeToken
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject

class TurnTypeToken : TypeToken<HashMap<String, List<EntityObject>>>()

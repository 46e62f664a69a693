/*
 * Carries a single integer type, with data-class equality and copy.
 */
package com.calroza.sports.ui.scorecard.fragments.teams

data class TeamMultiModel(val type: Int)

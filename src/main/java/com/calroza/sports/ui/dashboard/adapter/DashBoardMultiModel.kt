/*
 * Holds a single Int type; as a data class, instances with equal types are equal.
 */
package com.calroza.sports.ui.dashboard.adapter

data class DashBoardMultiModel (val type: Int)

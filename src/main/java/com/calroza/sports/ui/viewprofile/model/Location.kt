/*
 * Wraps the country of a profile's location; it holds no other place details.
 */
package com.calroza.sports.ui.viewprofile.model

data class Location(var country: Country)

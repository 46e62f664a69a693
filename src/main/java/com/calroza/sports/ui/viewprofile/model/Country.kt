/*
 * Holds a country name, which a profile location refers to.
 */
package com.calroza.sports.ui.viewprofile.model

data class  Country(var name: String)

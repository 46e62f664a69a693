/*
 * One series entry, where every field but name may be null.
 */
package com.calroza.sports.responses.serieslist

data class SeriesObject(
    var id: String?,
    var name: String,
    var apiId: String?,
    var apiPath: String?,
    var type: String?,
    var shortName: String?,
    var venue: String?,
    var startDate: String?
){
   /**
    * Set once at construction, so a later change to type does not update it.
    */
   var sportstype : String? = type?.toLowerCase()
}

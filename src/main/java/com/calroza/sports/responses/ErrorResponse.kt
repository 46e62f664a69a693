/*
 * Carries one error reply as mutable, non-null string and integer fields.
 */
package com.calroza.sports.responses

data class ErrorResponse(
    var timestamp:String,
    var status:Int,
    var error:String,
    var message:String,
    var path:String
)

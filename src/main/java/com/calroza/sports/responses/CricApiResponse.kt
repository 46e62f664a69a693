/*
 * Wraps a single string entity field in a mutable response object.
 */
package com.calroza.sports.responses

data class CricApiResponse(
    var entity: String)

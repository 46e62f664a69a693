/*
 * Describes one named, typed version entry with its response code; all fields are non-null
 * strings.
 */
package com.calroza.sports.responses

data class VersionObject(
    var name: String,
    var type: String,
    var version: String,
    var responseCode: String,
)

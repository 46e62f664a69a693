/*
 * Holds a nullable description; as a plain class it compares by identity, not value.
 */
package com.calroza.sports.responses.login

class DesignationObject(
    var description: String?
)

/*
 * Wraps a single nullable description; being a data class, it compares by value.
 */
package com.calroza.sports.responses.login

data class Company(
    var description: String?
)

/*
 * Holds one optional id, null until assigned, with a no-argument constructor.
 */
package com.calroza.sports.responses

class InnerPredicitonPayload {
    var id: String? = null
}

/*
 * Carries a single image file name as a non-null string.
 */
package com.calroza.sports.responses

data class ImageEntity(
        var fileName:String
)

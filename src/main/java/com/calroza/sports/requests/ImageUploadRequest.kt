/*
 * Pairs an image URL with an id in one mutable value object.
 */
package com.calroza.sports.requests

data class ImageUploadRequest(var imageUrl: String,
                              var id: String)

/*
 * Bitmap helpers: one JPEG-encodes a Bitmap into bytes, and the other computes pixel dimensions
 * that fit a photo inside a given box while keeping its proportions. Neither helper keeps any
 * state.
 */
package com.calroza.zeus.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageUtils {

    fun getBytesFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // The quality is 70 on the 0–100 scale, so the bytes are lossy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        return stream.toByteArray()
    }

    fun aspectratio(
        photo: Bitmap?,
        screenWidth: Int,
        screenHeight: Int
    ): IntArray {
        val maxWidth = screenWidth
        val maxHeight = screenHeight
        val aspectRatio = IntArray(2)
        var width: Double
        var height: Double
        if (photo != null) {
            width = photo.width.toDouble()
            height = photo.height.toDouble()
            var newWidth = width
            var newHeight = height
            // For a 4000x3000 photo in a 1080x1920 box, the width is capped to 1080 and the height
            // scales to 810, giving [1080, 810]. The second check shrinks tall images to fit the
            // height, and a null photo returns [0, 0].
            if (width > maxWidth || height > maxHeight) {
                if (width > maxWidth) {
                    newWidth = maxWidth.toDouble()
                    newHeight = newWidth * height / width
                }
                if (newHeight > maxHeight) {
                    newWidth = newWidth * maxHeight / newHeight
                    newHeight = maxHeight.toDouble()
                }
            }

            aspectRatio[0] = newWidth.toInt()
            aspectRatio[1] = newHeight.toInt()
        }
        return aspectRatio
    }

}

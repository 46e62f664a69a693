/*
 * Lets an activity get a photo from the camera or the gallery, then returns a URI to a
 * downsampled, EXIF-upright, resized JPEG. It also has small bitmap, file and screen helpers.
 * Shared mutable state in the companion ties the steps together. `showCameraAlert` or
 * `openGallery` record the screen size, `createFile` records the capture path, and
 * `onImageActivityResult` reads both when the result arrives. Calling the result handler without
 * those earlier calls leaves the screen size at 0 and the capture path unset.
 */
package com.calroza.zeus.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Only `getImagePath` needs an instance; every other member lives in the companion and shares its
 * static state.
 */
class CameraUtil {

    /**
     * Builds a timestamped path inside the `MyZeus` folder and creates that folder if needed, but
     * never creates the image file itself. On KitKat and later it always uses primary external
     * storage. On older releases it prefers the storage named by the `SECONDARY_STORAGE`
     * environment variable.
     */
    fun getImagePath(): String {
        var file: File
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = File(System.getenv("SECONDARY_STORAGE") + "/" + APPFOLDERNMAE)
                // fall back to the primary storage when the secondary one is low on space or unusable
                if (File(System.getenv("SECONDARY_STORAGE")).freeSpace < 150000000) {
                    file = File(Environment.getExternalStorageDirectory().absolutePath + "/" + APPFOLDERNMAE)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                } else if (!file.exists() && !file.mkdirs()) {
                    file = File(Environment.getExternalStorageDirectory().absolutePath + "/" + APPFOLDERNMAE)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
            } else {
                file = File(Environment.getExternalStorageDirectory().absolutePath + "/" + APPFOLDERNMAE)
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
        } else {
            file = File(Environment.getExternalStorageDirectory().absolutePath + "/" + APPFOLDERNMAE)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        // The folder name is repeated as the file prefix, giving e.g.
        // `.../MyZeus/MyZeus<millis>.jpg`. The result of `mkdirs` is never checked here.
        return file.absolutePath + "/" + APPFOLDERNMAE + System.currentTimeMillis() + ".jpg"
    }

    companion object {
        /**
         * `onImageActivityResult` tells its two branches apart by these request codes.
         */
        val REQUEST_IMAGE_CAPTURE = 0x001
        val REQUEST_GALLERY_PICK = 0x002
        val APPFOLDERNMAE = "MyZeus"
        val TEMPAPPFOLDERNMAE = "MyZeus_temp"
        /**
         * Stays 0 until `showCameraAlert` or `openGallery` records the display metrics.
         */
        private var mScreenWidth: Int = 0
        private var mScreenHeight: Int = 0
        /**
         * Set by `createFile` and read by the capture branch of `onImageActivityResult`, which
         * runs after the camera activity returns.
         */
        private var mCurrentPhotoPath: String? = null

        /**
         * Records the screen size, then offers camera, gallery or cancel. The chosen action is
         * found by comparing the tapped label's text, so renaming an item needs a matching change
         * in these comparisons.
         */
        fun showCameraAlert(activity: Activity) {
            val metrics = DisplayMetrics()
            val windowManager = activity.windowManager
            windowManager.getDefaultDisplay().getMetrics(metrics)
            mScreenWidth = metrics.widthPixels
            mScreenHeight = metrics.heightPixels

            val items = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Add Photo!")
            builder.setItems(items) { dialog, item ->
                if (items[item] == "Take Photo") {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    var photoFile: File? = null
                    try {
                        // `createFile` also stores the path the result handler will later
                        // reprocess.
                        photoFile = createFile(activity)
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                    if (photoFile != null) {
                        // The camera writes straight into the file through a `FileProvider` URI.
                        // The authority is the package name plus `.fileprovider`, so it has to
                        // match the provider the app declares. If the file could not be created,
                        // no camera activity is started.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity.applicationContext, activity.packageName + ".fileprovider", photoFile))
                        activity.startActivityForResult(intent,REQUEST_IMAGE_CAPTURE)
                    }
                } else if (items[item] == "Choose from Gallery") {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    intent.type = "image/*"
                    activity.startActivityForResult(intent, REQUEST_GALLERY_PICK)
                } else if (items[item] == "Cancel") {
                    dialog.dismiss()
                }
            }
            builder.show()
        }

        /**
         * Same as the gallery choice in `showCameraAlert`, but with no dialog. It still records
         * the screen size the result handler needs.
         */
        fun openGallery(activity: Activity) {
            val metrics = DisplayMetrics()
            val windowManager = activity.windowManager
            windowManager.getDefaultDisplay().getMetrics(metrics)
            mScreenWidth = metrics.widthPixels
            mScreenHeight = metrics.heightPixels
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            activity.startActivityForResult(intent, REQUEST_GALLERY_PICK)
        }

        /**
         * Returns a `file:` URI to a processed JPEG, or null when nothing usable came back.
         */
        fun onImageActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Uri? {
            var fileUri: Uri? = null
            // A cancelled capture returns null, not the empty file created for it.
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

                try {
                    // A null `mCurrentPhotoPath` makes this constructor throw. The outer catch
                    // handles it and null is returned.
                    val file = File(mCurrentPhotoPath)
                    if (file.exists()) {
                        // The URI is set before processing, so it is returned even if the later
                        // rewrite fails.
                        fileUri = Uri.fromFile(File(file.getPath()))
                        var capturedBitmap = rotateBitmapFile(file)
                        var aspectRatio: IntArray? = null
                        // The target is capped at 720x1280 only when both screen sides are larger.
                        // A 1080x1920 screen uses 720x1280, while an exactly 720x1280 screen uses
                        // its own size.
                        if (mScreenWidth > 720 && mScreenHeight > 1280) {
                            aspectRatio = ImageUtils.aspectratio(capturedBitmap, 720, 1280)
                        } else {
                            aspectRatio = ImageUtils.aspectratio(capturedBitmap, mScreenWidth, mScreenHeight)
                        }
                        // The size from `ImageUtils.aspectratio` is used as width then height, and
                        // only when the array is non-empty.
                        if (aspectRatio != null && aspectRatio.size > 0) {
                            capturedBitmap = Bitmap.createScaledBitmap(capturedBitmap!!, aspectRatio[0], aspectRatio[1], true)
                        }
                        try {
                            // The rewrite replaces the captured file with the scaled, upright
                            // JPEG, so the returned URI shows the processed image.
                            val out = FileOutputStream(file)
                            capturedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            out.flush()
                            out.close()
                            capturedBitmap.recycle()
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (requestCode == REQUEST_GALLERY_PICK) {
                // No result code is checked here. A cancelled pick is handled through the
                // null-data return below.
                var scaleImage: Bitmap? = null
                // A null intent, URI or cursor (the picker was left without a choice) returns null.
                val contentUri = data?.data ?: return null
                // The `DATA` column holds the picked image's filesystem path, which the bitmap
                // decoder needs.
                val fileColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity.contentResolver.query(contentUri, fileColumn, null, null, null) ?: return null
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(fileColumn[0])
                val path = cursor.getString(columnIndex)
                cursor.close()

                Logger.i("path of image from gallery......******************.........", "" + path)
                var file: File? = null
                try {
                    file = File(path)
                } catch (e: Exception) {
                    return null
                }

                val pickedBitmap = rotateBitmapFile(file)
                // Unlike the camera branch, the target is the raw screen size with no 720x1280
                // cap.
                val aspectRatio = ImageUtils.aspectratio(pickedBitmap, mScreenWidth, mScreenHeight)
                if (aspectRatio != null && aspectRatio.size > 0) {
                    scaleImage = pickedBitmap?.let { Bitmap.createScaledBitmap(it, aspectRatio[0], aspectRatio[1], true) }
                }
                var newfile: File? = null
                try {
                    // Reuses the capture-file helper, which also overwrites `mCurrentPhotoPath`.
                    newfile = createFile(activity)
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }

                // The copy's URI is returned only once the scaled image is written to it.
                if (newfile != null) {
                    try {
                        val out = FileOutputStream(newfile)
                        // If no scaled image was made, the non-null assertion throws here, the
                        // catch runs, and the URI stays null.
                        scaleImage!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                        fileUri = Uri.fromFile(newfile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return fileUri
        }

        /**
         * `createTempFile` picks a unique name like `IMG_<random>.png` in the app's external
         * Pictures directory. If that directory is null, Java falls back to the system temp
         * directory.
         */
        @Throws(IOException::class)
        internal fun createFile(activity: Activity): File {
            // Cleared first, so a failed creation leaves null rather than the previous capture's
            // path.
            mCurrentPhotoPath = null
            // Create an image file name
            val imageFileName = "IMG_"
            val image = File.createTempFile(imageFileName,  /* prefix */
                ".png",  /* suffix */
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)        /* directory */
            )

            mCurrentPhotoPath = image.absolutePath
            return image
        }

        @Throws(IOException::class)
        private fun createPdfFile(activity: Activity, fileName: String): File {
            val image = File.createTempFile(fileName,  /* prefix */
                "",  /* suffix */
                activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)        /* directory */
            )
            return image
        }

        /**
         * Returns a power-of-two decode divisor. It keeps doubling while both half-dimensions
         * divided by the scale still exceed the request. Example: a 3000x4000 (w x h) image with a
         * request of 800x1000 gives halves 1500 and 2000; at scale 1 both exceed, so the scale
         * becomes 2; at 2, 1000 is not over 1000, so 2 is returned. A failed bounds decode leaves
         * -1 sizes and yields 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var scale = 1
            if (height > reqHeight || width > reqWidth) {
                val heightRatio = height / 2
                val widthRatio = width / 2
                while (heightRatio / scale > reqHeight && widthRatio / scale > reqWidth)
                    scale *= 2
            }
            return scale
        }

        // rotate the original image if required
        private fun rotateBitmapFile(f: File): Bitmap? {
            var rotatedBitmap: Bitmap? = null
            var origintalBitmap: Bitmap? = null
            try {
                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                val reqHeight = 1000
                val reqWidth = 800
                // A bounds-only decode fills in the out dimensions the sample size is computed from.
                BitmapFactory.decodeFile(f.absolutePath, bounds)
                bounds.inSampleSize = calculateInSampleSize(bounds, reqWidth, reqHeight)
                bounds.inJustDecodeBounds = false
                origintalBitmap = BitmapFactory.decodeFile(f.absolutePath, bounds)

            } catch (e: OutOfMemoryError) {
                try {
                    Logger.i("Error", e.message.toString())
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    return rotatedBitmap
                }
            } catch (e: Exception) {
                try {
                    Logger.i("Error", e.message.toString())
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    return rotatedBitmap
                }
            }

            try {
                // A missing orientation tag reads as `ORIENTATION_NORMAL`, so no rotation is
                // applied.
                val ei = ExifInterface(f.absolutePath)
                val orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)

                var rotatedDegree = 0

                // Only the three pure rotations are handled. Mirrored or transposed values leave
                // the degree at 0 and the image unchanged.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotatedDegree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotatedDegree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotatedDegree = 270
                }
                // if orientation is normal then don't rotate it

                val matrix = Matrix()

                if (rotatedDegree != 0) {
                    matrix.postRotate(rotatedDegree.toFloat())
                    // A null decode result makes this assertion throw. The catch below then
                    // returns null.
                    rotatedBitmap = Bitmap.createBitmap(origintalBitmap!!, 0, 0,
                            origintalBitmap.width, origintalBitmap.height, matrix, true)
                    origintalBitmap.recycle()       // release the unrotated bitmap
                } else {
                    rotatedBitmap = origintalBitmap
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return rotatedBitmap
            }

            return rotatedBitmap
        }

        /**
         * Inserts the bitmap into the shared MediaStore image collection titled "Title" and parses
         * the returned content URI string.
         */
        fun writeToTempImageAndGetPathUri(inContext: Context, inImage: Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
            return Uri.parse(path)
        }

        /**
         * Returns the text after the last dot: `"a.tar.gz"` gives `"gz"`. With no dot,
         * `lastIndexOf` is -1, so the whole name is returned.
         */
        fun getFileExt(fileName: String): String {
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)
        }

        /**
         * Returns the shorter screen side, which is the same in portrait or landscape. For
         * example, 1080x1920 gives 1080.
         */
        fun getImageViewDimension(activity: Activity): Int {
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            var mImageViewDimension = 0
            display.getSize(size)
            mImageViewDimension = if (size.y < size.x) size.y else size.x
            return mImageViewDimension
        }

        /**
         * Returns null when the asset cannot be opened or decoded, because the IOException is
         * swallowed. The stream is closed in `finally` whenever it was opened.
         */
        fun getBitmapFromAsset(context: Context, filePath: String): Bitmap? {
            val assetManager = context.assets

            var istr: InputStream? = null
            var bitmap: Bitmap? = null
            try {
                istr = assetManager.open(filePath)
                bitmap = BitmapFactory.decodeStream(istr)
            } catch (e: IOException) {
            } finally {
                if (istr != null) {
                    try {
                        istr.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            return bitmap
        }

        /**
         * Asks the media scanner to index the path. The null MIME type lets the scanner infer it,
         * and the empty callback makes this fire-and-forget.
         */
        fun scanFile(path: String, context: Context) {
            MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ ->
            }
        }

        /**
         * Saves the bitmap as PNG into the activity's cache directory
         */
        fun saveToCacheDirectory(activity: Activity, bitmap: Bitmap): File {
            // The name has a timestamp and no extension. The `File` is returned even when writing
            // failed, so it may be missing or partial.
            val file = File(activity.cacheDir, "IMG_PROFILE_" + System.currentTimeMillis().toString())
            try {
                val out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return file
        }
    }


}

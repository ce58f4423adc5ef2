/*
 * Loads an image from a content URI as a Bitmap sized by pixel count against MAX_SIZE, and turns a
 * Bitmap into Base64 text. scaleDownImage opens the URI twice: first it reads only the dimensions,
 * then it decodes the pixels with a power-of-two sample size. When sampling was needed and
 * getMaxPossibleSizeForContainer is set, it then resizes the result to about MAX_SIZE pixels,
 * keeping the aspect ratio. Any exception is logged and gives null. encodeImageInBase64 works on
 * its own.
 */
package com.android.ironshore.util

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.math.pow
import kotlin.math.sqrt

class ImageUtil {

    companion object {
        private const val LOG_TAG = "ImageUtil"
        /**
         * This is a pixel count (width times height), not bytes; it is both the loop limit and the
         * target area for the resize.
         */
        private const val MAX_SIZE: Int = 2_500_000

        fun scaleDownImage(uri: Uri, contentResolver: ContentResolver, getMaxPossibleSizeForContainer: Boolean = true): Bitmap? {

            var stream: InputStream? = null
            var bitmap : Bitmap? = null
            var scale = 1
            // Bounds-only decoding fills outWidth and outHeight without reading pixels, so the
            // stream is reopened below for the real decode.
            var imageOpts = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            try {
                stream = contentResolver.openInputStream(uri)
                BitmapFactory.decodeStream(stream, null, imageOpts)
                stream?.close()
                stream = null

                // smallest power-of-two scale whose pixel count (area / scale^2) fits within
                // MAX_SIZE, since the decoder rounds inSampleSize down to a power of two
                while (((imageOpts.outHeight * imageOpts.outWidth * (1.0/ scale.toDouble().pow(2.0))) > MAX_SIZE)) {
                    // For example, 4000x3000 is 12,000,000 pixels; scale 2 gives 3,000,000, which
                    // is still too many, and scale 4 gives 750,000, so scale ends at 4.
                    scale *= 2
                }

                Log.d(LOG_TAG, "Scale: $scale and Original Width: ${imageOpts.outWidth}, Height: ${imageOpts.outHeight}")
                stream = contentResolver.openInputStream(uri)
                if (scale > 1) {
                    imageOpts = BitmapFactory.Options().apply {
                        inSampleSize = scale
                    }
                    bitmap = BitmapFactory.decodeStream(stream, null, imageOpts)
                    Log.d(
                        LOG_TAG,
                        "First Scale operation dimensions: width: ${bitmap?.width ?: 0}, height: ${bitmap?.height ?: 0}"
                    )
                    // now go ahead and scale
                    if (getMaxPossibleSizeForContainer) {
                        val currHeight = bitmap?.height ?: 0
                        val currWidth = bitmap?.width ?: 0
                        val aspectRatio =
                            currWidth / currHeight.toDouble() // width-to-height aspect ratio
                        // Solving width times height equal to MAX_SIZE with width equal to aspect
                        // times height; a 1000x750 sample becomes about 1826x1369, so this step
                        // can enlarge the image.
                        val newHeight = sqrt(MAX_SIZE / aspectRatio)
                        val reductionRatio = newHeight / currHeight.toDouble()
                        val newWidth = reductionRatio * currWidth
                        val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, newWidth.toInt(), newHeight.toInt(), true)
                        // The sampled bitmap is released once the resized copy exists.
                        bitmap.recycle()
                        bitmap = scaledBitmap
                    }
                } else {
                    // A scale of 1 means the image already fits, so it is decoded at full size and
                    // not resized.
                    bitmap = BitmapFactory.decodeStream(stream)
                }
                stream?.close()
                stream = null
                Log.d(LOG_TAG, "Final bitmap size: width : ${bitmap?.width}, height: ${bitmap?.height}")
                return bitmap
            } catch (ex: Exception) {
                Log.e(LOG_TAG, ex.message, ex)
                stream?.close()
                return null
            }

        }

        fun encodeImageInBase64(bitmap: Bitmap): String {
            val byteOutputStream = ByteArrayOutputStream()
            // JPEG has no alpha channel, and quality 100 keeps compression loss lowest.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream)
            return Base64.encodeToString(byteOutputStream.toByteArray(), Base64.DEFAULT)

        }
    }
}

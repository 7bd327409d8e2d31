package app.core.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

/**
 * A Image utils used to help do transformation like resize and rotate, Bitmap.
 */
object ImageProcessor {

    /**
     * transform image
     * @param bitmap original picture
     * @param matrix - a :class:`~Matrix` orientations parameters info
     * @return Bitmap with orientation info.
     */
    fun transformBitmap(bitmap: Bitmap, matrix: Matrix?): Bitmap {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun calculateSampleSizeByWidth(options: BitmapFactory.Options, reqWidth: Int): Int {

        val width: Int = options.outWidth
        var inSampleSize = 1

        // reqWidth must be greater than zero, or the loop cannot stop. For example, outWidth 4000
        // and reqWidth 1000 gives halfWidth 2000, then sizes 1, 2 and 4, so the decoded width is
        // 1000.
        if (width > reqWidth) {

            val halfWidth: Int = options.outWidth / 2

            while (halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var inSampleSize = 1

        // Returns 1 when both sides already fit, so small images decode at full size.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Lowers the scale in steps of 0.1 until the scaled bitmap size fits in 90% of the free heap.
     */
    private fun computeScaleForMemory(bitmap: Bitmap) : Float {
        val runtime = Runtime.getRuntime()
        // Integer division by 1048576 (1 MB) truncates each value to whole megabytes.
        val usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val maxHeapSizeInMB = runtime.maxMemory() / 1048576L
        val availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB
        // Also truncated, so a bitmap under 1 MB counts as 0 and the scale stays at 1.
        val bitmapSize = bitmap.byteCount / 1048576L
        var scaleFactor = 1f

        // Example: a 12 MB bitmap with 10 MB free must fit 9 MB, so 1.0, 0.9 and 0.8 fail and the
        // loop ends near 0.7.
        while ((scaleFactor * bitmapSize) > (availHeapSizeInMB * 0.9)) {
            scaleFactor -= 0.1f
        }
        return scaleFactor
    }

    /**
     * Rounds the corners with a radius of width * ratio. On OutOfMemoryError the bitmap is
     * scaled down and the call is retried until the retries run out.
     */
    fun roundCorners(bitmap: Bitmap, ratio: Float, retries: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        return try {
            val output: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.RED
            // The same radius is used on both axes and comes from the width only: width 1000 and
            // ratio 0.05 give 50 px.
            val rx = w * ratio
            val ry = rx
            canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), rx, ry, paint)
            // With DST_IN, result pixels are kept only where the mask is opaque, so the red color
            // has no effect; only the mask's alpha matters.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val resultCanvas = Canvas(result)
            resultCanvas.drawBitmap(bitmap, 0f, 0f, null)
            resultCanvas.drawBitmap(output, 0f, 0f, paint)
            result
        }
        catch (e: OutOfMemoryError) {
            // On the last retry (retries == 1), the input is returned with square corners.
            if (retries - 1 == 0) {
                return bitmap
            }

            val matrix = Matrix()
            val scale = computeScaleForMemory(bitmap)
            // The scale applies to both axes, so the pixel count drops by the scale squared.
            matrix.setScale(scale, scale)

            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.width, bitmap.height, matrix, true)
            roundCorners(scaledBitmap, ratio, retries - 1)
        }
    }

    /**
     * decode bytes to bitmap
     * @param data bytes array
     * @param reqWidth required width
     * @return bitmap
     */
    fun decodeSampledBytes(data: ByteArray, reqWidth: Int): Bitmap {
        val bmOptions: BitmapFactory.Options = BitmapFactory.Options()
        bmOptions.inMutable = true
        // This first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        bmOptions.inJustDecodeBounds = true

        BitmapFactory.decodeByteArray(data, 0, data.size, bmOptions)
        bmOptions.inSampleSize = calculateSampleSizeByWidth(bmOptions, reqWidth)
        // Must be reset before the second decode, or no bitmap is returned.
        bmOptions.inJustDecodeBounds = false

        return BitmapFactory.decodeByteArray(data, 0, data.size, bmOptions)
    }

    /**
     * decode path to bitmap
     * @param path image file path
     * @param reqWidth required width
     * @param reqHeight required height
     * @return bitmap
     */
    fun decodeSampledFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bmOptions)
        bmOptions.inSampleSize = calculateSampleSize(bmOptions, reqWidth, reqHeight)
        bmOptions.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, bmOptions)
    }
}

/*
 * Converts NV21 camera frames into ARGB bitmaps or JPEG bytes. Below API 17, toBitmap compresses
 * the frame to JPEG at quality 80 and decodes it back. Otherwise it runs RenderScript's YUV-to-RGB
 * intrinsic into a new width-by-height ARGB_8888 bitmap. The RenderScript context is created once
 * per instance, while the script and allocations are rebuilt on each call and stored in lateinit
 * fields. toJpegBytes always uses the JPEG path and keeps its result in a field between calls.
 */
package app.core.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException

internal class YuvConverter(context: Context) {
    private val renderScript = RenderScript.create(context)

    private lateinit var rgbaType : Type.Builder
    private lateinit var `in` : Allocation

    private lateinit var yuvToRgbIntrinsic: ScriptIntrinsicYuvToRGB
    private lateinit var yuvType : Type.Builder

    private lateinit var bitmap : Bitmap
    private lateinit var byteArray : ByteArray
    private lateinit var out : Allocation

    fun toBitmap(nv21: ByteArray, width: Int, height: Int) : Bitmap {
        val result : Bitmap

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
                val stream = ByteArrayOutputStream()
                yuv.compressToJpeg(Rect(0, 0, width, height), 80, stream)

                val imageBytes = stream.toByteArray()
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(YuvConverter::class.java.javaClass.simpleName, Unit.toString())
            }
            // If the compress or decode threw IOException, this returns the bitmap from an earlier
            // call. With no earlier success, the read throws UninitializedPropertyAccessException.
            result = bitmap
        } else {
            yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))

            // The input allocation is one-dimensional and sized to the raw byte count. For NV21
            // that is width*height*3/2, so a 640x480 frame gives 460800 bytes.
            yuvType = Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21.size)
            `in` = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT)

            rgbaType = Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height)
            out = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT)

            `in`.copyFrom(nv21)
            yuvToRgbIntrinsic.setInput(`in`)
            yuvToRgbIntrinsic.forEach(out)

            val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            out.copyTo(newBitmap)

            result = newBitmap
        }

        return result
    }

    fun toJpegBytes(nv21: ByteArray, width: Int, height: Int) : ByteArray {

        try {
            val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
            val stream = ByteArrayOutputStream()
            yuv.compressToJpeg(Rect(0, 0, width, height), 80, stream)
            byteArray = stream.toByteArray()

            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(YuvConverter::class.java.javaClass.simpleName, Unit.toString())
        }

        // Returns this call's bytes, or the previous successful call's bytes if this one failed.
        // With no earlier success the read throws.
        return byteArray
    }
}

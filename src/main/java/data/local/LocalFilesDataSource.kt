/*
 * Implements the file store over one app storage directory, a JPEG encoder and the free space of
 * the device's data partition. createFiles and getFile only build File paths. save is the step
 * that writes bytes, after a free-space check, and listFiles finds pages again by document-type
 * name. Reads go through loadBitmap, which turns any decode failure into
 * DocumentNotFoundException. Nothing is cached: storageDir and freeStorage are recomputed on each
 * access.
 */
package data.local

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import co.galtalor.sdk.domain.exceptions.DocumentNotFoundException
import co.galtalor.sdk.domain.exceptions.WithoutFreeSpaceException
import co.galtalor.toolkit.model.DocumentType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LocalFilesDataSource constructor(private val context: Context) : FilesDataSource {

    override fun loadBitmap(filePath: String): Bitmap {
        return try {
            val options = BitmapFactory.Options().apply {
                inMutable = true
            }
            // decodeFile returns null for a missing or undecodable file, and assigning that to the
            // non-null Bitmap type throws, so the catch reports it as DocumentNotFoundException;
            // inMutable makes the decoded bitmap editable.
            val bitmap: Bitmap = BitmapFactory.decodeFile(filePath, options)
            bitmap
        } catch (e: Exception) {
            Log.d("Document", e.message)
            throw DocumentNotFoundException()
        }
    }

    override fun createFiles(docType: DocumentType, pages: Int): Queue<File> {
        val dir = storageDir
        return LinkedList<File>().apply {
            repeat(pages) {
                // Names are zero-based: a docName of ID with pages 2 gives ID-0 and ID-1. Nothing
                // is created on disk, and pages 0 yields an empty queue.
                add(File(dir, "${docType.docName}-$it"))
            }
        }
    }

    override fun getFile(name: String): File {
        return File(storageDir, name)
    }

    override suspend fun save(data: Bitmap, path: String): Boolean = withContext(Dispatchers.IO) {
        var out: FileOutputStream? = null

        // Compares the in-memory pixel size, not the encoded JPEG size, against free space; a
        // 1000x1000 ARGB_8888 bitmap counts as 4,000,000 bytes. The exception leaves save instead
        // of a false return.
        if (getBitmapSize(data) > freeStorage) {
            throw WithoutFreeSpaceException()
        }

        try {
            out = FileOutputStream(File(path))
            val jpegBytes = data.toJpegBytes()

            out.write(jpegBytes)
            out.flush()
            out.close()
            // Only IOException maps to false; any other exception from encoding or writing
            // propagates to the caller.
            return@withContext true
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            Log.d("TAG", "Não foi possível salvar a imagem")
            Log.d("TAG", ioe.message)
            return@withContext false
        } finally {
            try {
                // After the success path this second close has no effect, but it releases the
                // stream when write or flush threw.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun listFiles(docType: DocumentType): Queue<File> {
        return LinkedList<File>().apply {
            storageDir.listFiles().forEach {
                // Substring match, so any file whose name contains docName is included, not only
                // names produced by createFiles.
                if (it.name.contains(docType.docName)) {
                    add(it)
                }
            }
        }
    }

    private fun Bitmap.toJpegBytes(): ByteArray {
        val stream = ByteArrayOutputStream()
        // Encodes at quality 90 and holds the whole encoded image in memory before it is written.
        compress(Bitmap.CompressFormat.JPEG, 90, stream)
        return stream.toByteArray()
    }

    private val storageDir
        get() = context.getFileStreamPath("")

    @Suppress("DEPRECATION")
    private val freeStorage: Long
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            stat.restat(Environment.getDataDirectory().path)
            // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000;
            // restat refreshes the figures before they are read.
            return stat.blockSize.toLong() * stat.availableBlocks.toLong()
        }

    fun getBitmapSize(data: Bitmap): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // allocationByteCount exists from KITKAT on and can exceed byteCount when a bitmap
            // reuses a larger buffer.
            return data.byteCount
        }
        return data.allocationByteCount
    }

}

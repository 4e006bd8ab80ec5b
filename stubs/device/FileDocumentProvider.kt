// Stand-in for the device's document provider, which Robolectric lacks: it serves the real file
// that a content Uri's path names, with its display name, size and bytes.
package device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

/**
 * Serves whatever path the Uri holds under any authority, which is why the renamed subclasses
 * still work. It opens read-only whatever mode is asked, and writes change nothing.
 */
open class FileDocumentProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "device.documents"

        fun uriFor(file: File): Uri =
            Uri.Builder().scheme("content").authority(AUTHORITY).path(file.absolutePath).build()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val file = File(uri.path!!)
        val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
        cursor.addRow(arrayOf<Any>(file.name, file.length()))
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?) = 0
}

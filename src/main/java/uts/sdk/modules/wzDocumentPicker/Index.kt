/*
 * Opens the system document picker, copies the chosen file into an app cache folder, and reports
 * its name, path and size through callbacks. pickDocument stores the options in the module-level
 * pendingOptions, registers an activity-result listener, and launches ACTION_OPEN_DOCUMENT,
 * falling back to ACTION_GET_CONTENT if that launch throws. When a result with REQUEST_CODE
 * arrives, the listener clears pendingOptions and passes the options to handleActivityResult,
 * which reads the display name, checks the extension, reads the size and copies the content. Only
 * one pick may be pending at a time, and each outcome calls fail or success, then complete.
 */
package uts.sdk.modules.wzDocumentPicker

import android.app.Activity
import android.content.Intent
import android.net.Uri

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSNumber
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.toString

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Set as errSubject on every PickDocumentFailImpl.
 */
val UniErrorSubject = "wz-document-picker"
/**
 * Tags the picker launch, and the listener ignores results with any other request code.
 */
val REQUEST_CODE = 9527

/**
 * Options of the one pick in flight, or null when none is waiting. pickDocument sets it, and it is
 * cleared when the result arrives or when both launches fail.
 */
var pendingOptions: PickDocumentOptions? = null

/**
 * Default messages by error code, which PickDocumentFailImpl uses when it is given a null errMsg.
 */
val PickDocumentErrors: Map<Number, String> = Map<Number, String>(_uA(
    _uA(9010001, "打开系统文件选择器失败"),
    _uA(9010002, "已取消选择文件"),
    _uA(9010003, "未读取到所选文件"),
    _uA(9010004, "不支持的文件格式"),
    _uA(9010005, "未获取到iOS页面控制器")
))

val pickDocument = fun(options: PickDocumentOptions) {
    // A second call while a pick is pending fails at once with code 9010001 and leaves the pending
    // options in place.
    if (pendingOptions != null) {
        val err = PickDocumentFailImpl(9010001, "上一次文件选择尚未完成")
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    pendingOptions = options
    val activity = UTSAndroid.getUniActivity()!!
    UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        // Reading and clearing pendingOptions before handling means a result is delivered once,
        // and a later result with the same code finds null and returns.
        val pendingOpts = pendingOptions
        pendingOptions = null
        if (pendingOpts == null) {
            return
        }
        handleActivityResult(pendingOpts, resultCode, data)
    })
    try {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, REQUEST_CODE)
    } catch (e: Exception) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("*/*")
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e2: Exception) {
            pendingOptions = null
            val err = PickDocumentFailImpl(9010001, "打开系统文件选择器失败")
            options.fail?.invoke(err)
            options.complete?.invoke(err)
        }
    }
}

/**
 * Returns the cache-dir/import-documents folder and creates it, with any parent folders, on first
 * use.
 */
fun getImportDir(): File {
    val context = UTSAndroid.getAppContext()!!
    val dir = File(context.getCacheDir(), "import-documents")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir
}

fun readFileName(uri: Uri): String {
    // Fallback name: "document_" followed by the current millisecond time in base 10.
    var name = "document_${Date.now().toString(10)}"
    val activity = UTSAndroid.getUniActivity()!!
    val resolver = activity.getContentResolver()
    var cursor: android.database.Cursor? = null
    try {
        cursor = resolver.query(uri, null, null, null, null)
        // Only the first row is read. A missing DISPLAY_NAME column, or a null or empty name,
        // keeps the fallback.
        if (cursor != null && cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0) {
                val displayName = cursor.getString(nameIndex)
                // For example, " a/b:c.pdf " is trimmed and becomes "a_b_c.pdf".
                if (displayName != null && displayName.length > 0) {
                    // Replace characters that are not allowed in file names
                    name = Regex("[\\\\/:*?\"<>|]").replace(displayName.trim(), "_")
                }
            }
        }
    } catch (e: Exception) {
        // Query errors are logged, and the fallback name is returned instead of an exception being
        // thrown.
        console.warn("读取文件名失败")
    } finally {
        cursor?.close()
    }
    return name
}

/**
 * Returns 0 when the query throws, has no row or lacks a SIZE column, so 0 can mean the size is
 * unknown as well as that the file is empty.
 */
fun readFileSize(uri: Uri): Number {
    var size: Number = 0
    val activity = UTSAndroid.getUniActivity()!!
    val resolver = activity.getContentResolver()
    var cursor: android.database.Cursor? = null
    try {
        cursor = resolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val sizeIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)
            if (sizeIndex >= 0) {
                size = UTSNumber.from(cursor.getLong(sizeIndex))
            }
        }
    } catch (e: Exception) {
        console.warn("读取文件大小失败")
    } finally {
        cursor?.close()
    }
    return size
}

/**
 * Files with the same name overwrite earlier copies.
 */
fun copyToSandbox(uri: Uri, fileName: String): String {
    val activity = UTSAndroid.getUniActivity()!!
    val resolver = activity.getContentResolver()
    val dir = getImportDir()
    val outFile = File(dir, fileName)
    // A null stream becomes an exception, which handleActivityResult reports as a 9010001 failure
    // with this message.
    val input = resolver.openInputStream(uri)
        ?: throw Exception("无法读取所选文件")
    // use closes both streams even if a read or write throws, and the loop copies chunks until
    // read returns -1.
    input.use {
        FileOutputStream(outFile).use { output ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead = input.read(buffer)
            while (bytesRead != -1) {
                output.write(buffer, 0, bytesRead)
                bytesRead = input.read(buffer)
            }
            output.flush()
        }
    }
    return outFile.getAbsolutePath()
}

/**
 * The text after the last dot is lowercased with Locale.ROOT and compared with each lowercased
 * entry. For example, "Report.PDF" gives "pdf" and matches "PDF", but "archive.tar.gz" gives only
 * "gz". A name with no dot never matches, and an entry written as ".pdf" does not match either.
 */
fun checkExtension(fileName: String, allowedExtensions: UTSArray<String>): Boolean {
    val dotIndex = fileName.lastIndexOf(".")
    if (dotIndex < 0) {
        return false
    }
    val ext = fileName.substring(dotIndex + 1).lowercase(Locale.ROOT)
    for (i in 0 until allowedExtensions.size) {
        if (allowedExtensions[i].lowercase(Locale.ROOT) == ext) {
            return true
        }
    }
    return false
}

fun handleActivityResult(opts: PickDocumentOptions, resultCode: Int, data: Intent?) {
    // A non-OK result code or a missing intent counts as a cancellation, code 9010002.
    if (resultCode != Activity.RESULT_OK || data == null) {
        val err = PickDocumentFailImpl(9010002, "已取消选择文件")
        opts.fail?.invoke(err)
        opts.complete?.invoke(err)
        return
    }
    val uri = data.getData()
    if (uri == null) {
        val err = PickDocumentFailImpl(9010003, "未读取到所选文件")
        opts.fail?.invoke(err)
        opts.complete?.invoke(err)
        return
    }
    try {
        val fileName = readFileName(uri)
        // An empty list accepts any file. The check uses the sanitized display name, so a fallback
        // name, which has no dot, is rejected whenever the list is non-empty.
        if (opts.allowedExtensions.size > 0 && !checkExtension(fileName, opts.allowedExtensions)) {
            val err = PickDocumentFailImpl(9010004, "不支持的文件格式")
            opts.fail?.invoke(err)
            opts.complete?.invoke(err)
            return
        }
        // The size comes from the provider's metadata, not from the copied file.
        val size = readFileSize(uri)
        val filePath = copyToSandbox(uri, fileName)
        val result = PickDocumentResult(
            name = fileName,
            path = filePath,
            size = size
        )
        opts.success?.invoke(result)
        // complete receives the same object that success or fail received, which is why its
        // parameter is Any.
        opts.complete?.invoke(result)
    } catch (e: Exception) {
        // Copy and resolver errors become code 9010001 with the exception message, or with a
        // generic text when the message is null.
        val err = PickDocumentFailImpl(9010001, e.message ?: "文件处理失败")
        opts.fail?.invoke(err)
        opts.complete?.invoke(err)
    }
}

/**
 * Wraps each UTSCallback in a typed lambda. allowedExtensions is lateinit, so reading it before it
 * is set throws.
 */
fun pickDocumentByJs(options: PickDocumentOptionsJSONObject) {
    pickDocument(
        PickDocumentOptions(
            allowedExtensions = options.allowedExtensions,
            success = { res ->
                options.success?.invoke(res)
            },
            fail = { res ->
                options.fail?.invoke(res)
            },
            complete = { res ->
                options.complete?.invoke(res)
            }
        )
    )
}

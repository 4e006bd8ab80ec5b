/*
 * Drives the module's pick flow end to end. Each test builds a PageActivity, registers
 * FileDocumentProvider, calls pickDocument or pickDocumentByJs, and answers the started picker
 * through the activity shadow, which reaches the module via PageActivity.onActivityResult and
 * UTSAndroid. Callbacks append (name, argument) pairs to calls, so the assertions check both the
 * order of calls and the identity of the objects passed. Across the tests, 9010001 comes from a
 * second pick while one is pending, from having no picker, and from a failed copy. 9010002 means
 * cancel or no data, 9010003 means no Uri, and 9010004 means a rejected extension.
 */
package uts.sdk.modules.wzDocumentPicker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import device.FileDocumentProvider
import io.dcloud.uniapp.PageActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Gives no display name or size, as some providers do. */
class NamelessProvider : FileDocumentProvider() {
    /**
     * A cursor with no columns and no rows gives the module neither DISPLAY_NAME nor SIZE.
     * fileNames expects the fallback name "document_<millis>" and size 0 in that case.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?) = MatrixCursor(arrayOf())
}

/** Keeps the descriptor that it opened last, to see whether it was closed. */
class KeepingProvider : FileDocumentProvider() {
    /**
     * This is shared by all instances, so it still holds the last descriptor opened after the pick
     * ends.
     */
    companion object { var opened: ParcelFileDescriptor? = null }
    override fun openFile(uri: Uri, mode: String) = super.openFile(uri, mode).also { opened = it }
}

@RunWith(RobolectricTestRunner::class)
class PickDocumentTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var activity: PageActivity
    /**
     * Each callback call is recorded in order. It is cleared by hand when a test runs several
     * picks.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    @Before
    fun start() {
        // This clears pending state left by an earlier test, as in the example.
        pendingOptions = null
        activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        Robolectric.setupContentProvider(FileDocumentProvider::class.java, FileDocumentProvider.AUTHORITY)
    }

    private fun options(vararg ext: String) = PickDocumentOptions(_uA(*ext),
        success = { calls.add("success" to it) },
        fail = { calls.add("fail" to it) },
        complete = { calls.add("complete" to it) })

    /**
     * "hello" is 5 bytes, which is the size that pickDocumentCopiesThePickedFile expects.
     */
    private fun file(name: String) = File(tmp.root, name).apply { writeText("hello") }

    /**
     * nextStartedActivityForResult takes the intent off the shadow's record, unlike the peek
     * calls, so each started activity is answered once.
     */
    private fun answer(resultCode: Int, data: Intent?) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)

    /**
     * Swapping the authority lets a subclass registered as "keeping" or "nameless" serve the same
     * file path.
     */
    private fun pick(file: File, authority: String = FileDocumentProvider.AUTHORITY) = answer(Activity.RESULT_OK,
        Intent().setData(FileDocumentProvider.uriFor(file).buildUpon().authority(authority).build()))

    /**
     * single throws unless success was called exactly once.
     */
    private fun result() = calls.single { it.first == "success" }.second as PickDocumentResult

    /**
     * This requires exactly fail then complete, both given the same PickDocumentFail.
     */
    private fun failCode(): Number {
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        assertTrue(calls[0].second === calls[1].second)
        return (calls[0].second as PickDocumentFail).errCode
    }

    /**
     * The module copies picked files into this folder under the activity's cache dir, as the
     * res.path assertion shows.
     */
    private fun importDir() = File(activity.cacheDir, "import-documents")

    @Test
    fun pickDocumentCopiesThePickedFile() {
        pickDocument(options())
        val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("*/*", picker.type)
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE))
        pick(file("Q3 report.PDF"))
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        val res = result()
        assertTrue(res === calls[1].second)
        assertEquals("Q3 report.PDF", res.name)
        // The copy keeps the provider's display name, including its case and spaces.
        assertEquals(File(importDir(), "Q3 report.PDF").absolutePath, res.path)
        assertEquals("hello", File(res.path).readText())
        assertEquals(5L, res.size)
    }

    @Test
    fun pickDocumentByJsCallsThePageCallbacks() {
        val options = PickDocumentOptionsJSONObject()
        options.allowedExtensions = _uA("txt")
        options.success = object : UTSCallback() {
            override fun invoke(vararg args: Any?) = calls.add("success" to args[0])
        }
        options.complete = object : UTSCallback() {
            override fun invoke(vararg args: Any?) = calls.add("complete" to args[0])
        }
        pickDocumentByJs(options)
        pick(file("notes.txt"))
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        assertEquals("notes.txt", result().name)
    }

    @Test
    fun onlyOnePickAtATime() {
        pickDocument(options())
        // This snapshot, taken before the second pick and the stray result, must still equal calls
        // at the end.
        val first = calls.toList()
        pickDocument(options())
        // The second pick fails at once but leaves the first one pending, since a.txt still
        // succeeds below.
        assertEquals(9010001, failCode())
        calls.clear()
        // A result for another request code leaves the pending pick alone.
        activity.startActivityForResult(Intent("other"), 1)
        answer(Activity.RESULT_OK, null)
        assertEquals(first, calls)
        pick(file("a.txt"))
        assertEquals("a.txt", result().name)
    }

    @Test
    fun pickerFallsBackToGetContentOrFrees() {
        // With this flag, starting an intent that no activity resolves fails. The pick then fails
        // with 9010001 and frees pendingOptions, so later picks are not blocked.
        shadowOf(activity.application).checkActivities(true)
        pickDocument(options())
        assertEquals(9010001, failCode())
        assertNull(pendingOptions)

        val pm = shadowOf(activity.packageManager)
        val picker = ComponentName("picker", "picker.Pick")
        pm.addActivityIfNotPresent(picker)
        // Only a GET_CONTENT handler is added, so OPEN_DOCUMENT still resolves to nothing, and the
        // started intent must be GET_CONTENT.
        pm.addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_GET_CONTENT, "*/*").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_OPENABLE)
        })
        pickDocument(options())
        val started = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT, started.action)
        assertTrue(started.hasCategory(Intent.CATEGORY_OPENABLE))
    }

    @Test
    fun cancelAndMissingUri() {
        // Cancel with data, and OK with null data, both give 9010002. OK with an Intent that has
        // no Uri gives 9010003. Each answer must free the pending pick, or the next round would
        // fail with 9010001.
        for ((resultCode, data, code) in listOf(Triple(Activity.RESULT_CANCELED, Intent(), 9010002),
            Triple(Activity.RESULT_OK, null, 9010002), Triple(Activity.RESULT_OK, Intent(), 9010003))) {
            calls.clear()
            pickDocument(options())
            answer(resultCode, data)
            assertEquals(code, failCode())
        }
    }

    @Test
    fun extensionFilter() {
        // Only the text after the last dot counts, compared without case. So "a.tar.GZ" matches
        // "gz" but not "tar.gz", and a name with no dot does not match "".
        assertTrue(checkExtension("a.tar.GZ", _uA("gz")))
        assertFalse(checkExtension("a.tar.gz", _uA("tar.gz")))
        assertTrue(checkExtension("REPORT.pdf", _uA("doc", "PDF")))
        assertFalse(checkExtension("README", _uA("")))
        pickDocument(options("docx"))
        pick(file("Q3 report.PDF"))
        assertEquals(9010004, failCode())
        // A rejected file is never copied.
        assertFalse(File(importDir(), "Q3 report.PDF").exists())
    }

    @Test
    fun copyFailureReportsTheExceptionMessageAndClosesTheFile() {
        // A directory at the copy target's path makes the copy fail.
        File(importDir(), "taken.txt").mkdirs()
        Robolectric.setupContentProvider(KeepingProvider::class.java, "keeping")
        pickDocument(options())
        pick(file("taken.txt"), "keeping")
        assertEquals(9010001, failCode())
        val message = (calls[0].second as PickDocumentFail).errMsg
        assertTrue(message, message.contains("taken.txt"))
        // valid() being false shows that the opened descriptor was closed even though the copy
        // failed.
        assertFalse(KeepingProvider.opened!!.fileDescriptor.valid())
    }

    @Test
    fun fileNames() {
        pickDocument(options())
        // Each of : * ? " < > | \ becomes "_", and the trailing space is dropped, so the name
        // becomes a_b_c, then six underscores, then .txt.
        pick(file("a:b*c?\"<>|\\.txt "))
        assertEquals("a_b_c______.txt", result().name)

        calls.clear()
        Robolectric.setupContentProvider(NamelessProvider::class.java, "nameless")
        val before = System.currentTimeMillis()
        pickDocument(options())
        pick(file("x.txt"), "nameless")
        val res = result()
        // With no display name, the fallback name's millis must fall between the times before and
        // after the pick. Even with no size column reported, the bytes are still copied.
        assertTrue(res.name, res.name.removePrefix("document_").toLong() in before..System.currentTimeMillis())
        assertEquals(0, res.size)
        assertEquals("hello", File(res.path).readText())
    }

    @Test
    fun failMessageFallsBackToTheCodesText() {
        // A null message takes the text mapped to the error code. Code 1 has no mapped text, so it
        // gives "".
        val err = PickDocumentFailImpl(9010002, null)
        assertEquals("已取消选择文件", err.errMsg)
        assertEquals("wz-document-picker", err.errSubject)
        assertEquals("", PickDocumentFailImpl(1, null).errMsg)
    }
}

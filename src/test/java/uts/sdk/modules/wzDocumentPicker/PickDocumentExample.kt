/*
 * One pick runs through the same path that a page takes. The test builds PageActivity, registers
 * FileDocumentProvider, fills the options from -Dext, and calls pickDocumentByJs. It then answers
 * the started picker through the activity shadow. That answer reaches
 * PageActivity.onActivityResult, which passes it through UTSAndroid to the module's listener, and
 * the listener calls the printing callbacks.
 */
package uts.sdk.modules.wzDocumentPicker

import android.app.Activity
import android.content.Intent
import device.FileDocumentProvider
import io.dcloud.uniapp.PageActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start example (README): starts the app, calls pickDocumentByJs as a page would, answers the
 * picker with the file named by -Dpick (or cancels without it) and prints what the callbacks got.
 */
@RunWith(RobolectricTestRunner::class)
class PickDocumentExample {
    @Test
    fun pick() {
        // pendingOptions is module state that outlives a test in the same JVM. If an earlier pick
        // was left unanswered, it would make this pick fail with 9010001.
        pendingOptions = null
        val activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        // This registers the provider under its authority, so the content Uri built below resolves
        // to the real file.
        Robolectric.setupContentProvider(FileDocumentProvider::class.java, FileDocumentProvider.AUTHORITY)
        val options = PickDocumentOptionsJSONObject()
        // -Dext=pdf,docx gives ["pdf", "docx"]. Without the property, "" splits to [""], and the
        // filter leaves an empty list.
        val ext = System.getProperty("ext").orEmpty().split(",").filter { it.isNotEmpty() }
        options.allowedExtensions = _uA(*ext.toTypedArray())
        options.success = printer("success")
        options.fail = printer("fail")
        options.complete = printer("complete")
        pickDocumentByJs(options)
        // receiveResult uses this intent to find the request code that the module started the
        // picker with.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        println("picker: $picker")
        val pick = System.getProperty("pick")
        if (pick == null) {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        } else {
            // The Uri carries the file's absolute path, so the provider serves that file's own
            // name, size and bytes.
            val data = Intent().setData(FileDocumentProvider.uriFor(File(pick)))
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data)
        }
    }

    /**
     * complete gets the same object as success or fail. Any argument that is not a
     * PickDocumentResult is cast to PickDocumentFail and throws if it is neither.
     */
    private fun printer(callback: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) = println("$callback: " + when (val res = args[0]) {
            is PickDocumentResult -> "name=${res.name} path=${res.path} size=${res.size}"
            else -> (res as PickDocumentFail).let { "errCode=${it.errCode} errMsg=${it.errMsg}" }
        })
    }
}

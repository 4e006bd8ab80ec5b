/*
 * JSON-object form of the pick options. pickDocumentByJs forwards its three callbacks into a typed
 * PickDocumentOptions.
 */
package uts.sdk.modules.wzDocumentPicker

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PickDocumentOptionsJSONObject : UTSJSONObject() {
    lateinit var allowedExtensions: UTSArray<String>
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}

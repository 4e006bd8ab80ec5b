/*
 * Typed options for pickDocument: the allowed extensions, where an empty list allows every file,
 * and optional callbacks. complete receives either the result or the error.
 */
package uts.sdk.modules.wzDocumentPicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class PickDocumentOptions(
    @JsonNotNull
    var allowedExtensions: UTSArray<String>,
    var success: ((res: PickDocumentResult) -> Unit)? = null,
    var fail: ((res: PickDocumentFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

/*
 * Success payload: the sanitized file name, the absolute path of the cached copy, and the size
 * reported by the provider.
 */
package uts.sdk.modules.wzDocumentPicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PickDocumentResult(
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var path: String,
    @JsonNotNull
    var size: Number
) : UTSObject()

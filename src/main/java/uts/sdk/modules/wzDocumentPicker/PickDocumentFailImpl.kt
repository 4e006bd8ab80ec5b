/*
 * Picker error with a code and a message. A null errMsg takes the PickDocumentErrors text for the
 * code, or an empty string if the code is unknown.
 */
package uts.sdk.modules.wzDocumentPicker

import io.dcloud.uniapp.UniError

open class PickDocumentFailImpl(
    override var errCode: Number,
    errMsg: String?
) : UniError(), PickDocumentFail {
    init {
        this.errSubject = UniErrorSubject
        var message = errMsg
        if (message == null) {
            message = PickDocumentErrors.get(errCode) ?: ""
        }
        this.errMsg = message
    }
}

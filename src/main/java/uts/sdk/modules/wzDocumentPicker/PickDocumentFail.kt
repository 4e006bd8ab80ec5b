/*
 * Error type for picker failures, which exposes a numeric errCode.
 */
package uts.sdk.modules.wzDocumentPicker

import io.dcloud.uniapp.IUniError

interface PickDocumentFail : IUniError {
    override var errCode: Number
}

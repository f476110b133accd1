/*
 * Common base of every answer model, so one enqueue function can set the state on any of them.
 */
package com.solbetor.android.network

import com.solbetor.android.utils.StatusCode

/** What every server answer carries: status "1" on success, the server's message, and the call's state. */
open class BaseResponseModel {
    var status: String? = null
    var msg: String? = null
    /**
     * Gson skips transient fields, so this state is set only by ApiClient and never read from
     * JSON.
     */
    @Transient
    var statusCode: StatusCode? = null
}

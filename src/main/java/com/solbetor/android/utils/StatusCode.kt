/*
 * Each call shows START first, then exactly one of the other three.
 */
package com.solbetor.android.utils

/** Where a server call stands, as the screens observe it. */
enum class StatusCode {
    START, SUCCESS, ERROR, NETWORK_ERROR
}

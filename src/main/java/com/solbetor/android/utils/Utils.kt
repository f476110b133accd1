/*
 * Holds the form checks and the toast helper that the screens share.
 */
package com.solbetor.android.utils

import android.content.Context
import android.util.Patterns
import android.widget.Toast

object Utils {
    /**
     * Exactly ten digits and nothing else, so "98765" fails.
     */
    fun isValidMobile(mobile: String) = mobile.matches(Regex("[0-9]{10}"))

    fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Surrounding spaces don't count: "  abc  " trims to three characters and fails.
     */
    fun isValidPassword(password: String) = password.trim().length >= 6

    fun showToast(context: Context, message: String?) =
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

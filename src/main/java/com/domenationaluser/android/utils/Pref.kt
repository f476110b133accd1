/*
 * Keeps string values by key in one private shared-preferences file, which each call reaches
 * afresh through the given context, so any context of the app sees the same values.
 */
package com.domenationaluser.android.utils

import android.content.Context

/** The member's profile and session values, kept in the app's shared preferences. */
object Pref {
    private const val PREF_NAME = "solbetor_pref"

    private fun preferences(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        preferences(context).getString(key, defaultValue)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    fun setString(context: Context, key: String, value: String?) =
        preferences(context).edit().putString(key, value).apply()
}

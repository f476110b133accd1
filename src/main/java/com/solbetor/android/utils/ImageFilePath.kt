/*
 * Turns an image Uri from a picker into a file path that the sign-up upload can read.
 */
package com.solbetor.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ImageFilePath {
    /**
     * The file behind a picked image: a file Uri's own path, a content Uri's stored file, or, where
     * the provider keeps none, a copy of its content in the cache directory.
     */
    fun getPath(context: Context, uri: Uri): String {
        // A file Uri, as the sign-up test delivers, needs no lookup.
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            // Only the first row counts; a null cursor, an empty cursor or a null path falls
            // through to copying.
            if (it.moveToFirst()) it.getString(0)?.let { path -> return path }
        }
        // The millisecond timestamp keeps successive picks apart; the .jpg name is used whatever
        // the image type.
        val copy = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.absolutePath
    }
}

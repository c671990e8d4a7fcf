/*
 * Copies one content URI's bytes to another on the IO dispatcher, closing both streams via use,
 * and throws FileNotFoundException when either side cannot be opened.
 */
package com.misano.squid.util

import android.content.ContentResolver
import android.net.Uri
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun fileNotFound(file: Uri) = FileNotFoundException("$file not found")

suspend fun ContentResolver.copyContentTo(source: Uri, target: Uri) {
    withContext(Dispatchers.IO) {
        // The target opens in "rwt" mode so an older, longer file is truncated; a null stream from
        // either open raises the not-found error.
        openInputStream(source)?.use { input ->
            openOutputStream(target, "rwt")?.use { output ->
                input.copyTo(output)
            } ?: throw fileNotFound(target)
        } ?: throw fileNotFound(source)
    }
}

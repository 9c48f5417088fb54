/*
 * Refers to an image or video either by a local Uri or by a server path, with equality, hashing
 * and display text based only on that location.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import android.net.Uri
import com.synelor.ducduc.urlPrefix

sealed class ImageReference {
    // type: the media kind the reference fills (image / video); contentUrl: a video's content address.
    data class UriPath(val uri: Uri, val type: String = "image") : ImageReference()
    data class StringPath(val path: String, val type: String = "image", val contentUrl: String? = null) : ImageReference()

    /**
     * Equality ignores type and contentUrl, so equal paths match across kinds, while a UriPath
     * never equals a StringPath.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this is StringPath && other is StringPath -> path == other.path
            this is UriPath && other is UriPath -> uri == other.uri
            else -> false
        }
    }

    override fun hashCode(): Int {
        return when (this) {
            is StringPath -> path.hashCode()
            is UriPath -> uri.hashCode()
        }
    }

    fun toDisplayString(): String {
        // Server paths get urlPrefix prepended; Uris print as they are.
        return when (this) {
            is StringPath -> "$urlPrefix$path"
            is UriPath -> "$uri"
        }
    }
}

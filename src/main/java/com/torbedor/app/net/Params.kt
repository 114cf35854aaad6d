package com.torbedor.app.net

import android.net.Uri

/** value url-encoded, ready for the common url params. */
fun param(value: String): String = Uri.encode(value)

/**
 * The entries as "k=v" joined by '&' (null values as ""): values url-encoded when encode, keys in
 * order when sort. "" for null.
 */
fun Map<String, String?>?.convertMapToParams(encode: Boolean = true, sort: Boolean = true): String {
    if (this == null) return ""
    val keys = if (sort) keys.sorted() else keys.toList()
    return keys.joinToString("&") { key ->
        val value = this[key] ?: ""
        key + "=" + if (encode) Uri.encode(value) else value
    }
}

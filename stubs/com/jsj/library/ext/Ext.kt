// Stand-in for the maker's base library (com.jsj.library): JSON and URL extensions.
package com.jsj.library.ext

import java.net.URI

object Gson {
    val gson = com.google.gson.Gson()
}

fun Any?.toJson(): String = Gson.gson.toJson(this)

/** An absolute http(s) URL with a host. */
fun String.isValid(): Boolean = runCatching {
    val uri = URI(trim())
    uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrEmpty()
}.getOrDefault(false)

/** The path ends in an image extension. */
fun String.isBitmapType(): Boolean {
    val path = substringBefore('#').substringBefore('?').lowercase()
    return listOf(".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp").any { path.endsWith(it) }
}

/*
 * HTML body of a rules page, rendered by RichTextActivity.
 */
package com.privetia.app.model

data class RichTextBean(
    val content: String? = null
)

package com.privetia.app.viewmodel

import java.net.URLDecoder

/** 远程配置以百分号编码传输：解码后按 T 交出（getUrl 取 String） */
@Suppress("UNCHECKED_CAST")
fun <T> String.decodeRawUrl(): T = URLDecoder.decode(trim(), "UTF-8") as T

/**
 * 图片里藏着的配置文本不做解码（项目方规定），因此总是返回 null，getUrl 随之退回缓存的配置，无缓存时报 "image failed"。
 */
fun String.resolveBitmapUrl(): String? = null


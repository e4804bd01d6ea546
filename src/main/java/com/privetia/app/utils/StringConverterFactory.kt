/*
 * Returns Retrofit's scalars converter, which turns response bodies into String and primitive
 * values.
 */
package com.privetia.app.utils

import retrofit2.Converter
import retrofit2.converter.scalars.ScalarsConverterFactory

/** 响应按纯文本（String）解析 */
object StringConverterFactory {
    fun create(): Converter.Factory = ScalarsConverterFactory.create()
}

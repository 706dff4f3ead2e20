// Stand-in for com.jakewharton.retrofit:retrofit2-kotlinx-serialization-converter (not served):
// asConverterFactory turns a kotlinx.serialization string format into a Retrofit converter factory.
@file:JvmName("KotlinSerializationConverterFactory")

package com.jakewharton.retrofit2.converter.kotlinx.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Only string formats are handled, while the library also offers asConverterFactory for binary
 * formats.
 */
fun StringFormat.asConverterFactory(contentType: MediaType): Converter.Factory {
    val format = this
    return object : Converter.Factory() {
        @Suppress("UNCHECKED_CAST")
        private fun serializer(type: Type) = format.serializersModule.serializer(type) as KSerializer<Any?>

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val loader = serializer(type)
            return Converter<ResponseBody, Any?> { body -> body.use { format.decodeFromString(loader, it.string()) } }
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody> {
            val saver = serializer(type)
            return Converter<Any?, RequestBody> { value -> format.encodeToString(saver, value).toRequestBody(contentType) }
        }
    }
}

/*
 * Routes Retrofit body conversion to one of two delegate factories, chosen per call by a marker
 * annotation. Each converter method returns the delegate's result for the first Xml or Json
 * annotation it finds, or else the JSON delegate's result. A null from the chosen delegate is
 * passed straight back to Retrofit.
 */
package com.aldevex.db.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Chooses XML or JSON conversion for each call from its Xml or Json annotation.
 */
class CompositeConverterFactory(private val xmlFactory:Converter.Factory,private val jsonFactory:Converter.Factory):Converter.Factory() {

    private val fallbackFactory = jsonFactory

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Only parameter annotations are scanned, so an Xml mark on the method does not change
        // request encoding. When both marks are present, whichever comes first wins.
        parameterAnnotations.forEach {
            when(it) {
                is Xml -> return xmlFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
                is Json -> return jsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
            }
        }
        return fallbackFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Retrofit passes the method's annotations here, so a method marked Xml gets the XML
        // response converter.
        annotations.forEach {
            when(it) {
                is Xml -> return xmlFactory.responseBodyConverter(type, annotations, retrofit)
                is Json -> return jsonFactory.responseBodyConverter(type, annotations, retrofit)
            }
        }
        return fallbackFactory.responseBodyConverter(type, annotations, retrofit)
    }
}

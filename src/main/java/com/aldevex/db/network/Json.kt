/*
 * Runtime marker that selects the JSON converter in CompositeConverterFactory.
 */
package com.aldevex.db.network

@Retention(AnnotationRetention.RUNTIME)
annotation class Json

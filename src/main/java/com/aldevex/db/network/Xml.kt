/*
 * Runtime marker that selects the XML converter in CompositeConverterFactory.
 */
package com.aldevex.db.network

@Retention(AnnotationRetention.RUNTIME)
annotation class Xml

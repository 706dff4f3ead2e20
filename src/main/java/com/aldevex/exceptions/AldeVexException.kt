/*
 * An exception that carries an optional title next to its message; getTitle returns "Error" when
 * the title was never given, is null or is empty.
 */
package com.aldevex.exceptions

open class AldeVexException : Exception {
    private var mTitle: String? = null

    constructor(message: String?) : super(message)
    constructor(title: String?, message: String?) : super(message) {
        mTitle = title
    }

    fun getTitle(): String {
        return if (mTitle.isNullOrEmpty()) "Error" else mTitle ?: "Error"
    }
    companion object {
        private const val serialVersionUID = -7156279983634923229L
    }
}

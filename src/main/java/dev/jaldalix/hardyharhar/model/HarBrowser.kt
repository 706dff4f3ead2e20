package dev.jaldalix.hardyharhar.model

import kotlinx.serialization.Serializable

/**
 * Represents the browser that created a HAR file.
 *
 * @property name The name of the browser.
 * @property version The version of the browser.
 * @property comment The comment provided by the end user.
 */
@Serializable
data class HarBrowser (
    val name: String,
    val version : String,
    val comment: String?
) {
    /**
     * Replaces the data-class default so the fields print as name, comment, version, which differs
     * from constructor order; a null comment prints as "null".
     */
    override fun toString(): String =
        "HarBrowser [name = $name, comment = $comment, version = $version]"
}

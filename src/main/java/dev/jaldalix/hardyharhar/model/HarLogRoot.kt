/*
 * Wraps a single HarLog as the `log` property of a kotlinx-serializable root object.
 */
package dev.jaldalix.hardyharhar.model

import kotlinx.serialization.Serializable

@Serializable
data class HarLogRoot(val log: HarLog)

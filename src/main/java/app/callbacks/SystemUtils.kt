/*
 * Thin helpers for wall-clock milliseconds and a random UUID as text.
 */
@file:Suppress("UNUSED")

package app.callbacks

import java.util.UUID

fun nowMillis() = System.currentTimeMillis()

fun randomUuid() = UUID.randomUUID().toString()

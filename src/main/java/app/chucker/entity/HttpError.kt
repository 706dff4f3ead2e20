package app.chucker.entity

/**
 * One captured error, as ErrorDao stores and reads it.
 */
internal class HttpError

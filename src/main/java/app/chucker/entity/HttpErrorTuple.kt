package app.chucker.entity

/**
 * The summary of a captured error that ErrorDao lists.
 */
internal class HttpErrorTuple

/*
 * Converts request data to another type; a null result means there is no mapping.
 */
package app.map

import coil.request.Options

interface Mapper<T : Any, V : Any> {
    fun map(data: T, options: Options): V?
}

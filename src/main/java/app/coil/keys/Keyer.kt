package app.coil.keys

import coil.request.Options

/**
 * The return type is nullable, so an implementation may produce no key.
 */
interface Keyer<T : Any> {

    /**
     * Create a key that uniquely identifies the [data].
     */
    fun key(data: T, options: Options): String?
}

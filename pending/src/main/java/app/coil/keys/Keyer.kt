package app.coil.keys

import coil.request.l_2

/**
 * The return type is nullable, so an implementation may produce no key.
 */
interface Keyer<T : Any> {

    /**
     * Create a key that uniquely identifies the [data].
     */
    fun key(data: T, options: l_2): String?
}

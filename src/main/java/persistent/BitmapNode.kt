/*
 * Bitmap-plus-array node with an optional mutation owner, where one shared empty instance serves
 * every element type.
 */
package persistent

import ownership.MutationOwner

internal class BitmapNode<E>(
    private var bitmap: Int,
    private var buffer: Array<Any?>,
    private var ownedBy: MutationOwner?
) {

    constructor(bitmap: Int, buffer: Array<Any?>) : this(bitmap, buffer, null)

    companion object {
        fun <E> empty() = EMPTY as BitmapNode<E>

        private val EMPTY = BitmapNode<Any?>(0, arrayOf())
    }
}

/*
 * Wraps the array in a ByteBuffer that shares its contents, without copying.
 */
package app.map

import coil.request.Options
import java.nio.ByteBuffer

class ByteArrayMapper : Mapper<ByteArray, ByteBuffer> {
    override fun map(data: ByteArray, options: Options) = ByteBuffer.wrap(data)
}

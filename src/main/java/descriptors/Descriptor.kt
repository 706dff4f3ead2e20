/*
 * Extends the Kotlin reflection SourceElement with a required HttpUrl property.
 */
package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import okhttp3.HttpUrl

public interface Descriptor : SourceElement{
    public val url: HttpUrl
}

package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import url.HttpUrl

public interface Descriptor : s0_2{
    /**
     * Every implementation must supply a non-null HttpUrl.
     */
    public val url: HttpUrl
}

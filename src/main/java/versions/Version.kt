package versions

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationLevelValue

/**
 * Orders first by deprecation level; only when levels tie does stability break the order.
 */
abstract class Version : Comparable<Version> {
    abstract val deprecationLevel: DeprecationLevelValue
    abstract val isStable: Boolean
    override fun compareTo(other: Version): Int {
        // On equal levels, a non-stable version orders after a stable one
        return deprecationLevel.compareTo(other.deprecationLevel).takeIf { it != 0 }
            ?: other.isStable.compareTo(isStable)
    }
}

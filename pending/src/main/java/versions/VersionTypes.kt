package versions

import kotlin.reflect.jvm.internal.impl.descriptors.a_2

/**
 * Shared singleton instance typed over StableVersion.
 */
val versionType: a_2.a_3<StableVersion> = object : a_2.a_3<StableVersion> {}

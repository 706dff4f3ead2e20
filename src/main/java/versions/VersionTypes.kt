/*
 * Key for attaching a StableVersion to a callable descriptor's user data.
 */
package versions

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor

val versionType: CallableDescriptor.UserDataKey<StableVersion> = object : CallableDescriptor.UserDataKey<StableVersion> {}

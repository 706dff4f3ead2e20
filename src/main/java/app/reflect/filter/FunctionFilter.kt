/*
 * Decides, one function at a time, whether a function is kept for a given class.
 * ExcludePlatformDependent rejects functions that carry the annotation named by
 * platformDependentFqName. IncludeAll keeps every function.
 */
package app.reflect.filter

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

/**
 * Decides which functions of a class are available
 */
interface FunctionFilter {

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    ///////////////////////////////////////////////////////////////////////////
    // Implementations
    ///////////////////////////////////////////////////////////////////////////

    object ExcludePlatformDependent : FunctionFilter {
        /**
         * @return true for methods which are not annotated as [PlatformDependent].
         */
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean {
            // Only the function's own annotations are checked and classDescriptor is ignored, so a
            // function gets the same verdict in any class.
            return !functionDescriptor.annotations.hasAnnotation(
                platformDependentFqName
            )
        }
    }

    object IncludeAll : FunctionFilter {
        /**
         * Both arguments are ignored and true is returned, so no function is ever filtered out.
         */
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor) = true
    }
}

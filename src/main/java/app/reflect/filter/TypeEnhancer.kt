package app.reflect.filter

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

/**
 * Transforms the type computed for a class
 */
interface TypeEnhancer {

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the type to use for the class with the given id, based on its computed type.
     */
    fun enhance(classId: ClassId, computedType: SimpleType): SimpleType?

    ///////////////////////////////////////////////////////////////////////////
    // Identity enhancer
    ///////////////////////////////////////////////////////////////////////////

    object IdentityEnhancer : TypeEnhancer {
        // Returns the computed type unchanged and ignores classId. It never returns null, even
        // though the interface allows it.
        override fun enhance(classId: ClassId, computedType: SimpleType) = computedType
    }
}

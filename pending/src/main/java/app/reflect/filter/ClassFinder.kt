package app.reflect.filter

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.c_2

/**
 * Retrieves class descriptors by package name or class id
 */
interface ClassFinder {

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    fun getClassDescriptors(packageFqName: c_2): Collection<ClassDescriptor>

    /**
     * Answers by package and short name without building a descriptor.
     */
    fun hasClassNamed(packageFqName: c_2, name: Name): Boolean

    /**
     * Returns null when no class matches classId.
     */
    fun findClass(classId: ClassId): ClassDescriptor?
}

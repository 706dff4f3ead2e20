/*
 * Looks up class descriptors, either all of a package's classes at once or a single class by its
 * ClassId.
 */
package app.reflect.filter

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * Retrieves class descriptors by package name or class id
 */
interface ClassFinder {

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    fun getClassDescriptors(packageFqName: FqName): Collection<ClassDescriptor>

    /**
     * Answers with a Boolean only, for a package and simple name together, without returning the
     * descriptor.
     */
    fun hasClassNamed(packageFqName: FqName, name: Name): Boolean

    /**
     * The result is nullable, so callers must handle getting no descriptor back.
     */
    fun findClass(classId: ClassId): ClassDescriptor?
}

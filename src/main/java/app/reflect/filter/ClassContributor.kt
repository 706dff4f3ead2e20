/*
 * Supplies extra members and types for a class given as a ClassDescriptor, with one query for each
 * kind: functions looked up by name, constructors, supertypes and nested class names.
 * EmptyContributor answers all four queries with an empty list, so it can be used wherever nothing
 * is to be added.
 */
package app.reflect.filter

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Supplies additional functions, constructors, supertypes and nested class names for a class
 */
interface ClassContributor {

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>

    /**
     * Unlike getFunctions, this takes no name, so the whole set of extra constructors for the
     * class is returned at once.
     */
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor>

    /**
     * Supertypes come back as KotlinType values rather than as class descriptors.
     */
    fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType>

    /**
     * Only the names of nested classes are returned, not their descriptors.
     */
    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name>

    ///////////////////////////////////////////////////////////////////////////
    // Empty contributor
    ///////////////////////////////////////////////////////////////////////////

    object EmptyContributor : ClassContributor {
        // The name is ignored and an empty list is returned for any function name.
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> = listOf()

        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor> = listOf()

        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType> = listOf()

        override fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name> = listOf()
    }
}

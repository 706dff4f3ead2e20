/*
 * Keeps a factory lambda per service type, and provide replaces any earlier factory for that exact
 * type. inject walks the target's class chain up to Object and fills matching fields by
 * reflection.
 */
package com.aldevex.di

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * The application's component: hands the services the application created to the objects that
 * ask for them with `appComponent.inject(this)`. Every field of the target (its own and its
 * superclasses'; for a companion object, the static fields of its outer class) whose type is a
 * provided service and that is still unset receives that service.
 */
class AppComponent {
    private val providers = LinkedHashMap<Class<*>, () -> Any?>()

    fun <T : Any> provide(type: Class<T>, provider: () -> T?) {
        providers[type] = provider
    }

    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        val outer = type?.enclosingClass
        // Kotlin stores a companion's properties as static fields of the outer class, so those
        // fields are set with a null receiver.
        if (outer != null && type?.simpleName == "Companion") {
            outer.declaredFields.filter { Modifier.isStatic(it.modifiers) }.forEach { assign(it, null) }
        }
        while (type != null && type != Any::class.java) {
            type.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach { assign(it, target) }
            type = type.superclass
        }
    }

    private fun assign(field: Field, target: Any?) {
        if (Modifier.isFinal(field.modifiers)) return
        // Kotlin val properties compile to final fields and are skipped. The lookup uses the
        // field's exact declared type, so a field typed as a supertype or subtype of a provided
        // type is left alone.
        val provider = providers[field.type] ?: return
        field.isAccessible = true
        // Fields that are already set are kept, so calling inject twice does not replace them. The
        // provider runs only for an unset field, and a null result leaves the field unset.
        if (field.get(target) == null) {
            provider()?.let { field.set(target, it) }
        }
    }
}

package app.types;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

/**
 * Something that has a type.
 */
public interface HasType {

    /**
     * @return the type
     */
    KotlinType getType();
}

package app.types;

import kotlin.reflect.jvm.internal.impl.types.b0_2;

/**
 * Something that has a type.
 */
public interface HasType {

    /**
     * @return the type
     */
    b0_2 getType();
}

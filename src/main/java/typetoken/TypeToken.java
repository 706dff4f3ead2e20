package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Equality uses the canonical type, and the hash code is computed once at construction because the
 * type is immutable.
 */
public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    final int c;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     *
     * <p>Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute it
     * at runtime despite erasure.
     */
    @SuppressWarnings("unchecked")
    protected TypeToken() {
        // Only works from an anonymous subclass that fixes T; a raw subclass throws in d.
        this.type = d(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // Cached so hashCode never recomputes; it stays consistent with equals because both use
        // the canonical type.
        this.c = this.type.hashCode();
    }

    @SuppressWarnings("unchecked")
    public static <T> TypeToken<T> a(Class<T> clazz) {
        return new TypeToken<T>(clazz);
    }

    @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
    public static TypeToken<?> b(Type type) {
        TypeToken<?> typeToken = new TypeToken<Object>(type);
        return typeToken;
    }

    /**
     * Reads the first type argument of the direct generic superclass, so a subclass that declares
     * no type argument fails here.
     */
    static Type d(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            // A plain Class superclass means the subclass was declared without a type argument, so
            // there is nothing to recover.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /** Returns the raw (non-generic) type for this type. */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType() {
        return type;
    }

    @Override public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override public final int hashCode() {
        return this.c;
    }

    @Override public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    @SuppressWarnings("unchecked")
    TypeToken(Type type) {
        // A null type is rejected before canonicalising, so type and rawType are never null.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.c = this.type.hashCode();
    }
}

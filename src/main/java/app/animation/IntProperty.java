package app.animation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Property;

/**
 * A {@link Property} for fields of type <code>int</code>.
 * {@link #set(Object, Integer) set()} forwards to {@link #setValue(Object, int) setValue()}.
 *
 * @param <T> The class on which the property is declared.
 *
 * @see Property
 */
 @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class IntProperty<T> extends Property<T, Integer> {

    /**
     * Passes a null name to the base Property.
     */
    public IntProperty() {
        super(Integer.class, null);
    }

    /**
     * A type-specific variant of {@link #set(Object, Object)} that takes a primitive <code>int</code>.
     */
    public abstract void setValue(T object, int value);

    public abstract Integer getValue(T object);

    /**
     * Prevents overriding.
     */
    public final void set(T object, Integer value) {
        // A null Integer throws NullPointerException when it is unboxed for setValue.
        setValue(object, value);
    }

    /**
     * Wraps this property in an {@link IntPropertyCompat} that forwards to setValue and getValue.
     */
    @SuppressLint("NewApi")
    public android.util.Property<T, Integer> toProperty() {
        // The wrapper keeps no state of its own and forwards get and set to this instance on every
        // call.
        return new android.util.IntProperty<T>(null) {
            @Override
            public void setValue(T object, int value) {
                IntProperty.this.setValue(object, value);
            }

            @Override
            public Integer get(T object) {
                return IntProperty.this.getValue(object);
            }
        };
    }
}

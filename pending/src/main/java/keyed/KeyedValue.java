package keyed;

import sources.Source;

public abstract class KeyedValue<K,T> extends Source<T> {
    /**
     * Final and package-private: set once, readable only within this package.
     */
    final K key;

    protected KeyedValue(K key) {
        this.key = key;
    }
}

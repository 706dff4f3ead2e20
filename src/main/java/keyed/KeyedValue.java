/*
 * Abstract RxJava Observable carrying a package-visible key fixed at construction.
 */
package keyed;

import io.reactivex.rxjava3.core.Observable;

public abstract class KeyedValue<K,T> extends Observable<T> {
    final K key;

    protected KeyedValue(K key) {
        this.key = key;
    }
}

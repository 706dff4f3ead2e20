// Stands in for the LiveData extension library dev.jaldalix.ktx (not served by any registry): LiveData
// factories and LiveData combined from several sources.
@file:JvmName("LiveDataKt")

package dev.jaldalix.ktx

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** A LiveData holding [value]. */
fun <T> liveData(value: T): LiveData<T> = MutableLiveData(value)

/** A MutableLiveData holding [value]. */
fun <T> liveDataOf(value: T): MutableLiveData<T> = MutableLiveData(value)

/** A MutableLiveData holding [value]. */
fun <T> mutableLiveData(value: T): MutableLiveData<T> = MutableLiveData(value)

/** A MutableLiveData with no value yet. */
fun <T> mutableLiveData(): MutableLiveData<T> = MutableLiveData()

/** A MutableLiveData holding [value]. */
fun <T> mutableLiveDataOf(value: T): MutableLiveData<T> = MutableLiveData(value)

/** A MutableLiveData with no value yet. */
fun <T> mutableLiveDataOf(): MutableLiveData<T> = MutableLiveData()

/** A MutableLiveData with no value yet. */
fun <T> emptyLiveData(): MutableLiveData<T> = MutableLiveData()

object LiveDataFactory {
    /** A MutableLiveData with no value yet. */
    @JvmStatic
    fun <T> create(): MutableLiveData<T> = MutableLiveData()
}

/** A MutableLiveData that always holds a value, so [getValue] is never null. */
open class NonNullLiveData<T : Any>(value: T) : MutableLiveData<T>(value) {
    override fun getValue(): T = super.getValue()!!

    /** Sets the current value again, so observers see changes made inside it. */
    fun refresh() {
        value = value
    }
}

/** Recomputes [combiner] from the current values whenever either source changes. */
fun <A, B, R> combine(a: LiveData<A>, b: LiveData<B>, combiner: (A?, B?) -> R): MediatorLiveData<R> =
    MediatorLiveData<R>().apply {
        val update = { value = combiner(a.value, b.value) }
        addSource(a) { update() }
        addSource(b) { update() }
    }

/** Recomputes [combiner] from the current values whenever any source changes. */
fun <A, B, C, R> combine(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, combiner: (A?, B?, C?) -> R): MediatorLiveData<R> =
    MediatorLiveData<R>().apply {
        val update = { value = combiner(a.value, b.value, c.value) }
        addSource(a) { update() }
        addSource(b) { update() }
        addSource(c) { update() }
    }

/** Recomputes [combiner] with the latest values whenever either source emits. */
@JvmName("combineLatestOf")
fun <A, B, R> combineLatest(a: LiveData<A>, b: LiveData<B>, combiner: (A?, B?) -> R): MediatorLiveData<R> =
    combine(a, b, combiner)

/** Recomputes [combiner] with the latest values whenever this or [other] emits. */
fun <A, B, R> LiveData<A>.combineLatest(other: LiveData<B>, combiner: (A?, B?) -> R): MediatorLiveData<R> =
    combine(this, other, combiner)

/** Recomputes [combiner] from the current values, null where a source holds none, whenever any source changes. */
fun <A, B, C, R> combineStateNotNull(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    combiner: (A?, B?, C?) -> R
): MediatorLiveData<R> = combine(a, b, c, combiner)

/**
 * A two-way LiveData: it follows [mapper] of this source, and a value set on it that differs from the
 * mapped one is handed to [updateAction] with the source's value once [delayMillis] have passed without a
 * newer one.
 */
fun <S, V> LiveData<S>.mapWithUpdateAction(
    delayMillis: Long,
    mapper: (S?) -> V,
    updateAction: (S?, V) -> Unit
): MutableLiveData<V> {
    val source = this
    return object : MediatorLiveData<V>() {
        private val handler = Handler(Looper.getMainLooper())
        private var pending: Runnable? = null

        init {
            addSource(source) { super.setValue(mapper(it)) }
        }

        override fun setValue(value: V) {
            super.setValue(value)
            if (value == mapper(source.value)) return
            pending?.let { handler.removeCallbacks(it) }
            pending = Runnable { updateAction(source.value, value) }.also { handler.postDelayed(it, delayMillis) }
        }
    }
}

/*
 * Static helpers that build LiveData and observable lists, either empty or already holding a
 * value, callable from Java through @JvmStatic.
 */
package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.observable.DefaultObservableLiveList
import app.observable.fromCollection

/**
 * Factories for the LiveData the view models hand to their views.
 */
object LiveDataFactory {

    /** LiveData holding the value from the start */
    @JvmStatic
    fun <T> just(value: T): LiveData<T> = MutableLiveData(value)

    /**
     * The same as just: the value is set at construction, so an observer receives it as soon as it
     * becomes active.
     */
    @JvmStatic
    fun <T> liveDataOf(value: T): LiveData<T> = MutableLiveData(value)

    /** An empty observable list whose LiveData is updated on every change of the list */
    @JvmStatic
    fun <T : Any> observableListOf(): DefaultObservableLiveList<T> = DefaultObservableLiveList()

    /** An observable list filled with the items */
    @JvmStatic
    fun <T : Any> create(items: Array<T>): DefaultObservableLiveList<T> = fromCollection(items.toList())

    /** Mutable LiveData without a value yet */
    @JvmStatic
    fun <T> create(): MutableLiveData<T> = MutableLiveData()
}

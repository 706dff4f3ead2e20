package app.observable

/**
 * Function used to create a [DefaultObservableLiveList] instance filled with the provided values.
 *
 * @param items Values used as initial value for the list
 * @param T type of item to store
 */
fun <T : Any> fromItems(vararg items: T) = DefaultObservableLiveList<T>(items.toList())

/**
 * Function used to create a [DefaultObservableLiveList] instance with the provided initialValue.
 *
 * @param list Value used as initial value for the list
 * @param T type of item to store
 */
fun <T : Any> fromCollection(list: Collection<T>) = DefaultObservableLiveList<T>(list.toList())

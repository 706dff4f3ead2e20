package function.types

// A callback that receives one value.
typealias ViewAction<T> = (T) -> Unit

// A callback that supplies a value.
typealias Producer<T> = () -> T

/*
 * Ties a map marker to the data object given at construction.
 */
package com.aldevex.maps;

/**
 * A marker on the map fragment, carrying the data (a listing annotation) it was added for.
 */
public class MapMarker<T> {
    protected T data;

    public MapMarker(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

package com.aldevex.http;

/**
 * Marker interface; declares no members.
 */
public interface ServiceMarker {
}

// Stand-in for com.google.android.datatransport.TransportFactory (transport-api, not served here): only the type
// is used.
package com.google.android.datatransport;

/**
 * Declares none of the library's methods.
 */
public interface TransportFactory {
}

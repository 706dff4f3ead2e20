/*
 * Sends a warning through the app logger for a value that no branch handles.
 */
package debug;

import logging.Logger;

/**
 * Reports code paths that should not be reached.
 */
public class DebugUtils {

    /**
     * Logs a value that a switch over it has no case for.
     */
    public static void reportUnhandled(Object value) {
        // String concatenation prints a null value as "null".
        Logger.warn("Unhandled value: " + value);
    }
}

/*
 * Exposes the timeout unit as a plain static field for Java callers, through @JvmField.
 */
package config

import java.util.concurrent.TimeUnit

/** Defaults for session timeouts, which are given in hours. */
object TimeoutDefaults {
    @JvmField
    val DEFAULT_TIME_UNIT: TimeUnit = TimeUnit.HOURS
}

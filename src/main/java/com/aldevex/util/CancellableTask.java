/*
 * Lets long-running work report whether it has been cancelled, so callers can poll it.
 */
package com.aldevex.util;

public interface CancellableTask {
	boolean isCancelled();
}

/*
 * Adapts an activity's ViewModelStore to the () -> ViewModelStore shape, for code that takes a
 * store producer instead of a store.
 */
package com.aldevex.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

public class ViewModelStoreProducer(private val `$activity`: ComponentActivity) :
        () -> ViewModelStore {
  /**
   * Returns the activity's store each time it is invoked.
   */
  override operator fun invoke(): ViewModelStore = `$activity`.viewModelStore
}

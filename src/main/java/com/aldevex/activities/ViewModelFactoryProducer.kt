/*
 * Wraps an activity's default ViewModelProvider.Factory in a function object, so the factory is
 * read at call time rather than captured when the object is built.
 */
package com.aldevex.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class ViewModelFactoryProducer(private val `$activity`: ComponentActivity) :
        () -> ViewModelProvider.Factory {
  /**
   * Reads the activity's default factory each time it is invoked.
   */
  override operator fun invoke(): ViewModelProvider.Factory = `$activity`.defaultViewModelProviderFactory
}

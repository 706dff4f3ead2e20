/*
 * Supplies the CreationExtras for a view model lookup on an activity as a plain function object,
 * so it can go wherever a () -> CreationExtras producer is expected.
 */
package com.aldevex.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class ViewModelExtrasProducer(
  private val extrasProducer: (() -> CreationExtras?)?,
  private val `$activity`: ComponentActivity,
) : () -> CreationExtras {
  /**
   * Uses the given producer's extras. If the producer is missing or returns null, the activity's
   * defaults are used.
   */
  override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
      `$activity`.defaultViewModelCreationExtras
}

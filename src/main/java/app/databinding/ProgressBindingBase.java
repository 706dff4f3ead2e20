/*
 * Declares the abstract data binding for a progress bar whose visibility follows a
 * LiveData<Boolean> kept in loading; subclasses implement setLoading so the value is both stored
 * and observed.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

public abstract class ProgressBindingBase extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @Bindable
  protected LiveData<Boolean> loading;

  protected ProgressBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void setLoading(@Nullable LiveData<Boolean> loading);
}

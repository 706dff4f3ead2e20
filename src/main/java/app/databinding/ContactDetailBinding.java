/*
 * Abstract binding for the fragment_contact_detail layout, exposing each of its views as a public
 * final field and holding the ContactDetailViewModel variable. The inflate methods create it from
 * R.layout.fragment_contact_detail through the data binding library and cast the result. The short
 * form uses the library's default binding component. Storing and applying the view model is left
 * to subclasses through setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.aldevex.R;
import com.aldevex.contacts.vm.ContactDetailViewModel;

public abstract class ContactDetailBinding extends ViewDataBinding {
  // views
  public final com.google.android.material.appbar.AppBarLayout appBar;
  public final androidx.constraintlayout.motion.widget.MotionLayout motionLayout;
  /**
   * Typed as another binding object, not as a View.
   */
  public final app.databinding.ProgressBindingBase progressBinding;
  public final android.widget.TextView titleText;
  public final android.widget.TextView subtitleText;
  public final android.widget.ImageView avatarImage;
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
  public final com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton fab;
  public final androidx.constraintlayout.widget.Guideline guideline;
  public final com.airbnb.epoxy.EpoxyRecyclerView recyclerView;
  public final com.aldevex.util.NonClickableToolbar toolbar;
  public final android.widget.FrameLayout contentFrame;
  // variables
  protected ContactDetailViewModel mViewModel;

  /**
   * Only stores the views passed in; the base constructor receives the count of observable local
   * fields.
   */
  protected ContactDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
      , com.google.android.material.appbar.AppBarLayout appBar, androidx.constraintlayout.motion.widget.MotionLayout motionLayout, app.databinding.ProgressBindingBase progressBinding
      , android.widget.TextView titleText, android.widget.TextView subtitleText, android.widget.ImageView avatarImage
      , androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton fab, androidx.constraintlayout.widget.Guideline guideline
      , com.airbnb.epoxy.EpoxyRecyclerView recyclerView, com.aldevex.util.NonClickableToolbar toolbar, android.widget.FrameLayout contentFrame
      ) {
    super(_bindingComponent, _root, _localFieldCount );
    this.appBar = appBar;
    this.motionLayout = motionLayout;
    this.progressBinding = progressBinding;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
    this.guideline = guideline;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.contentFrame = contentFrame;
  }

  public static ContactDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default component; attachToRoot has the usual
    // LayoutInflater meaning of adding the view to root.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // inflateInternal returns a plain ViewDataBinding, so the result is cast to this type.
    return (ContactDetailBinding)inflateInternal(inflater, R.layout.fragment_contact_detail, root, attachToRoot, bindingComponent);
  }


  /**
   * Sets the viewModel variable.
   * @param ViewModel The variable value to be set.
   */
  public abstract void setViewModel(ContactDetailViewModel ViewModel);
}

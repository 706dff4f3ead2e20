/*
 * Binds the activity_map layout through plain view binding, with no bound expressions. bind looks
 * up each child view by ID and stores it in a final field, and getRoot returns the view it was
 * given. Views marked @NonNull are required, and a missing one aborts bind with a
 * NullPointerException that names the resource. Views marked @Nullable exist only in some layout
 * variants and may be null. inflate and inflateWithParent both inflate without attaching, attach
 * by hand if asked, and then delegate to bind, so all three paths check the views the same way.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.compose.ui.platform.ComposeView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.R;
import com.aldevex.util.MapToolbar;
import com.aldevex.views.ContactMenuView;
import com.aldevex.views.MapFooterView;
import com.aldevex.views.MlsChangedView;
import com.aldevex.views.NavigationMenuView;
import com.aldevex.views.UserAccountView;
import com.aldevex.widgets.HorizontalSlidingPane;
import com.aldevex.widgets.NavigationBar;
import com.aldevex.widgets.StatusBarView;
import com.aldevex.widgets.VectorDrawableButton;

public final class ActivityMapBinding implements ViewBinding {
  /**
   * The view passed to bind and returned by getRoot.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView closeOutsideRegionButton;

  @Nullable
  public final ContactMenuView contactInfoView;

  /**
   * The same object as rootView, exposed under its own typed field.
   */
  @NonNull
  public final View mapRoot;

  @Nullable
  public final FloatingActionButton debugFab;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final MapFooterView mapFooterButtonBar;

  @NonNull
  public final FrameLayout mapFragmentContainer;

  @NonNull
  public final ComposeView mapFragmentComposeView;

  @NonNull
  public final RelativeLayout mapViewsContainer;

  @NonNull
  public final MlsChangedView mlsChangedNotification;

  @Nullable
  public final NavigationBar navigationBar;

  @Nullable
  public final NavigationMenuView navigationMenu;

  @NonNull
  public final TextView noConnectionMessage;

  @Nullable
  public final TextView outsideCoordinateRegion;

  @NonNull
  public final LinearLayout outsideRegionMessage;

  @Nullable
  public final FrameLayout propertyListFragmentContainer;

  @Nullable
  public final ImageView propertyListSlidingHandle;

  @Nullable
  public final HorizontalSlidingPane propertyListSlidingPane;

  @NonNull
  public final FrameLayout rightDrawerContainer;

  @NonNull
  public final VectorDrawableButton saveSearchButton;

  @NonNull
  public final StatusBarView statusBarHeader;

  @Nullable
  public final MapToolbar toolbar;

  @Nullable
  public final SearchView toolbarSearch;

  @Nullable
  public final UserAccountView userAccountView;

  private ActivityMapBinding(@NonNull View rootView, @Nullable BottomNavigationView bottomNavigation,
      @NonNull ImageView closeOutsideRegionButton, @Nullable ContactMenuView contactInfoView,
      @NonNull View mapRoot, @Nullable FloatingActionButton debugFab,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull MapFooterView mapFooterButtonBar, @NonNull FrameLayout mapFragmentContainer,
      @NonNull ComposeView mapFragmentComposeView, @NonNull RelativeLayout mapViewsContainer,
      @NonNull MlsChangedView mlsChangedNotification, @Nullable NavigationBar navigationBar,
      @Nullable NavigationMenuView navigationMenu, @NonNull TextView noConnectionMessage,
      @Nullable TextView outsideCoordinateRegion, @NonNull LinearLayout outsideRegionMessage,
      @Nullable FrameLayout propertyListFragmentContainer,
      @Nullable ImageView propertyListSlidingHandle,
      @Nullable HorizontalSlidingPane propertyListSlidingPane,
      @NonNull FrameLayout rightDrawerContainer, @NonNull VectorDrawableButton saveSearchButton,
      @NonNull StatusBarView statusBarHeader, @Nullable MapToolbar toolbar,
      @Nullable SearchView toolbarSearch, @Nullable UserAccountView userAccountView) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.closeOutsideRegionButton = closeOutsideRegionButton;
    this.contactInfoView = contactInfoView;
    this.mapRoot = mapRoot;
    this.debugFab = debugFab;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.mapFooterButtonBar = mapFooterButtonBar;
    this.mapFragmentContainer = mapFragmentContainer;
    this.mapFragmentComposeView = mapFragmentComposeView;
    this.mapViewsContainer = mapViewsContainer;
    this.mlsChangedNotification = mlsChangedNotification;
    this.navigationBar = navigationBar;
    this.navigationMenu = navigationMenu;
    this.noConnectionMessage = noConnectionMessage;
    this.outsideCoordinateRegion = outsideCoordinateRegion;
    this.outsideRegionMessage = outsideRegionMessage;
    this.propertyListFragmentContainer = propertyListFragmentContainer;
    this.propertyListSlidingHandle = propertyListSlidingHandle;
    this.propertyListSlidingPane = propertyListSlidingPane;
    this.rightDrawerContainer = rightDrawerContainer;
    this.saveSearchButton = saveSearchButton;
    this.statusBarHeader = statusBarHeader;
    this.toolbar = toolbar;
    this.toolbarSearch = toolbarSearch;
    this.userAccountView = userAccountView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params of the XML root are not resolved against any container.
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static ActivityMapBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the inflated root itself; true would
    // return parent instead, and bind would then look up views in the wrong tree.
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // Views that exist only in some layout variants may be absent and are not checked.
    int id;
    // The labeled block lets any failed required lookup break out with id still holding that
    // view's ID, so the single throw after the block can name it.
    missingId: {
      // Optional lookup: a null result is kept as is and no break is taken.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);

      // Required lookup: a null result breaks out to the throw.
      id = R.id.btn_close_outside_region_message;
      ImageView closeOutsideRegionButton = ViewBindings.findChildViewById(rootView, id);
      if (closeOutsideRegionButton == null) {
        break missingId;
      }

      id = R.id.contact_info_view;
      ContactMenuView contactInfoView = ViewBindings.findChildViewById(rootView, id);

      // findChildViewById searches only below rootView and never matches rootView itself, so the
      // root is taken directly as the map root.
      View mapRoot = rootView;

      id = R.id.debug_fab;
      FloatingActionButton debugFab = ViewBindings.findChildViewById(rootView, id);

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_footer_button_bar;
      MapFooterView mapFooterButtonBar = ViewBindings.findChildViewById(rootView, id);
      if (mapFooterButtonBar == null) {
        break missingId;
      }

      id = R.id.map_fragment_container;
      FrameLayout mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_fragment_container_composeview;
      ComposeView mapFragmentComposeView = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentComposeView == null) {
        break missingId;
      }

      id = R.id.map_views_container;
      RelativeLayout mapViewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewsContainer == null) {
        break missingId;
      }

      id = R.id.mls_changed_notification;
      MlsChangedView mlsChangedNotification = ViewBindings.findChildViewById(rootView, id);
      if (mlsChangedNotification == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.navigation_menu;
      NavigationMenuView navigationMenu = ViewBindings.findChildViewById(rootView, id);

      id = R.id.no_connection_message;
      TextView noConnectionMessage = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      id = R.id.outside_coordinate_region;
      TextView outsideCoordinateRegion = ViewBindings.findChildViewById(rootView, id);

      id = R.id.outside_region_message;
      LinearLayout outsideRegionMessage = ViewBindings.findChildViewById(rootView, id);
      if (outsideRegionMessage == null) {
        break missingId;
      }

      id = R.id.property_list_fragment_container;
      FrameLayout propertyListFragmentContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.property_list_sliding_handle;
      ImageView propertyListSlidingHandle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.property_list_sliding_pane;
      HorizontalSlidingPane propertyListSlidingPane = ViewBindings.findChildViewById(rootView, id);

      id = R.id.right_drawer_container;
      FrameLayout rightDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightDrawerContainer == null) {
        break missingId;
      }

      id = R.id.save_search_button;
      VectorDrawableButton saveSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSearchButton == null) {
        break missingId;
      }

      id = R.id.status_bar_header;
      StatusBarView statusBarHeader = ViewBindings.findChildViewById(rootView, id);
      if (statusBarHeader == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MapToolbar toolbar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.toolbarSearch;
      SearchView toolbarSearch = ViewBindings.findChildViewById(rootView, id);

      id = R.id.user_account_view;
      UserAccountView userAccountView = ViewBindings.findChildViewById(rootView, id);

      // Reached only when every required lookup returned a view.
      return new ActivityMapBinding(rootView, bottomNavigation, closeOutsideRegionButton,
          contactInfoView, mapRoot, debugFab, drawerLayout, fragmentContainer, mapFooterButtonBar,
          mapFragmentContainer, mapFragmentComposeView, mapViewsContainer, mlsChangedNotification,
          navigationBar, navigationMenu, noConnectionMessage, outsideCoordinateRegion,
          outsideRegionMessage, propertyListFragmentContainer, propertyListSlidingHandle,
          propertyListSlidingPane, rightDrawerContainer, saveSearchButton, statusBarHeader, toolbar,
          toolbarSearch, userAccountView);
    }
    // id holds the ID assigned just before the break. For example, a missing fragment_container
    // leaves id at R.id.fragment_container, and getResourceName turns that into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so code that wants to recover from a
    // wrong layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds direct references to the views of the account screen layout, each looked up once by id, so
 * callers need no repeated lookups. inflate creates the layout and hands it to bind. bind looks up
 * every child, throws a NullPointerException naming the first missing required view, and otherwise
 * builds the holder.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldevex.R;
import com.aldevex.widgets.ProgressTextView;

public final class MyAccountBinding implements ViewBinding {

  /**
   * The layout root; it is also exposed as contentContainer, which is the same LinearLayout.
   */
  private final LinearLayout rootView;

  public final ComposeView btnDeleteAccount;

  public final Button btnHiddenHomes;

  public final Button btnLogout;

  public final Button btnMyFavorites;

  public final Button btnRetry;

  public final Button btnSavedSearches;

  public final LinearLayout buttonsLayout;

  public final TextView emptyText;

  public final LinearLayout errorContainer;

  public final LinearLayout contentContainer;

  public final ProgressTextView loadingListingsView;

  public final RecyclerView propertyRecyclerView;

  public final TextView viewHeader;

  public final TextView welcomeMessage;

  private MyAccountBinding(LinearLayout rootView, ComposeView btnDeleteAccount,
      Button btnHiddenHomes, Button btnLogout, Button btnMyFavorites,
      Button btnRetry, Button btnSavedSearches,
      LinearLayout buttonsLayout, TextView emptyText,
      LinearLayout errorContainer, LinearLayout contentContainer,
      ProgressTextView loadingListingsView, RecyclerView propertyRecyclerView,
      TextView viewHeader, TextView welcomeMessage) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnHiddenHomes = btnHiddenHomes;
    this.btnLogout = btnLogout;
    this.btnMyFavorites = btnMyFavorites;
    this.btnRetry = btnRetry;
    this.btnSavedSearches = btnSavedSearches;
    this.buttonsLayout = buttonsLayout;
    this.emptyText = emptyText;
    this.errorContainer = errorContainer;
    this.contentContainer = contentContainer;
    this.loadingListingsView = loadingListingsView;
    this.propertyRecyclerView = propertyRecyclerView;
    this.viewHeader = viewHeader;
    this.welcomeMessage = welcomeMessage;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static MyAccountBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand means the returned root is
    // always the inflated layout itself; with attachToParent true, parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MyAccountBinding bind(View rootView) {
    // only the delete account, logout and welcome views are required; the others may be absent
    int id;
    // Each required lookup first stores its id in id, and a null result breaks out of the labeled
    // block with id still naming that view; for example, a missing btn_logout leaves id at
    // R.id.btn_logout for the message below.
    missingId: {
      id = R.id.btn_delete_account;
      ComposeView btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      // Optional lookups leave id untouched and are null when the view is absent.
      Button btnHiddenHomes = ViewBindings.findChildViewById(rootView, R.id.btn_hidden_homes);

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      Button btnMyFavorites = ViewBindings.findChildViewById(rootView, R.id.btn_my_favorites);

      Button btnRetry = ViewBindings.findChildViewById(rootView, R.id.btn_retry);

      Button btnSavedSearches = ViewBindings.findChildViewById(rootView, R.id.btn_saved_searches);

      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, R.id.buttons);

      TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.empty_text);

      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, R.id.error_container);

      // The root must be a LinearLayout; any other type throws ClassCastException here, before the
      // welcome message check.
      LinearLayout contentContainer = (LinearLayout) rootView;

      ProgressTextView loadingListingsView = ViewBindings.findChildViewById(rootView, R.id.loading_listings_view);

      RecyclerView propertyRecyclerView = ViewBindings.findChildViewById(rootView, R.id.property_recycler_view);

      TextView viewHeader = ViewBindings.findChildViewById(rootView, R.id.view_header);

      id = R.id.welcome_message;
      TextView welcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessage == null) {
        break missingId;
      }

      return new MyAccountBinding((LinearLayout) rootView, btnDeleteAccount, btnHiddenHomes,
          btnLogout, btnMyFavorites, btnRetry, btnSavedSearches, buttonsLayout, emptyText,
          errorContainer, contentContainer, loadingListingsView, propertyRecyclerView, viewHeader,
          welcomeMessage);
    }
    // getResourceName gives the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

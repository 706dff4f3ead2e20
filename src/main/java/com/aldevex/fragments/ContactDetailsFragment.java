/*
 * Shows one contact's details: phone and email action buttons, an edit button, and rows of buttons
 * for the contact's carts, saved searches and auto emails. The contact comes from the arguments on
 * first creation and from getRetrievedData on recreation. bindContact fills the inflated view from
 * it, and onSucceeded runs it again. Tapping a cart button starts a CartSearchTask that fetches
 * the cart's item ids off the main thread. On success, showSearchResults builds filter criteria
 * and sets them on the activity-scoped SearchSuggestionsViewModel, and onStop cancels the most
 * recent task.
 */
package com.aldevex.fragments;

import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.lifecycle.ViewModelProvider;

import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.views.ContactMenuOption;

import java.util.ArrayList;
import java.util.List;

import events.EventBus;
import events.TitleChangeEvent;
import logging.Logger;
import tasks.TaskUtils;

public class ContactDetailsFragment extends BaseFragment<IMraContact> {
    public final static String TAG = ContactDetailsFragment.class.getSimpleName();

    /**
     * Set in createContentView. bindContact returns early while it is null, and the section
     * visibility helpers do nothing.
     */
    private View rootView;
    protected IMraContact contact;
    /**
     * Holds only the task from the latest cart tap; each tap replaces the reference.
     */
    protected CartSearchTask cartTask;

    /**
     * Builds one tappable cart button from the view_cart_button layout, or returns null when root
     * or cartInfo is null. The label shows the item count in parentheses only when it is positive:
     * a cart named Favorites with 3 items reads "Favorites (3)", and with 0 items just
     * "Favorites". root supplies only the context; the caller adds the button.
     */
    private View createCartButton(final MraCartInfo cartInfo, ViewGroup root) {
        View button = null;

        if (root != null && cartInfo != null) {
            TextView cartName = (TextView)View.inflate(root.getContext(), R.layout.view_cart_button, null);

            int count = cartInfo.getCount();
            CharSequence text = new StringBuilder().append(cartInfo.getName())
                    .append((count > 0) ? " (" + count + ")" : "")
                    .toString();

            cartName.setText(text);

            cartName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is created per tap because an AsyncTask can be executed only
                    // once. cartInfo goes to the constructor for showing results and to execute
                    // for the background fetch.
                    cartTask = new CartSearchTask(cartInfo);
                    cartTask.execute(cartInfo);

                    HsAnalytics.trackLabeledEvent("mls integration", "view contact cart", "from mls menu");
                }
            });

            button = cartName;
        }

        return button;
    }

    /**
     * Replaces the container's contents with one button per entry and returns true for a non-empty
     * list; callers use that to toggle the matching no-items view. The container is made visible
     * only when a button is actually added. A null or empty list leaves it cleared with its
     * visibility unchanged.
     */
    private boolean addCartButtons(List<MraCartInfo> carts, @IdRes int containerId) {
        boolean hasCarts = false;

        ViewGroup root = rootView.findViewById(containerId);

        if (root != null) {
            root.removeAllViews();
        }

        if (carts != null && carts.size() > 0 && root != null) {
            for (int index = 0; index < carts.size(); index++) {
                View cart = createCartButton(carts.get(index), root);

                if (cart != null) {
                    root.addView(cart);
                    root.setVisibility(View.VISIBLE);
                }
            }

            hasCarts = true;
        }

        return hasCarts;
    }

    protected void showNoMatchToast() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.no_properties_match), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void registerSelf() {
        registerCallbacks(this);
    }

    /**
     * Editing needs arguments, no read-only flag and a Matrix or MRA API; a missing is_read_only
     * key counts as editable.
     */
    public boolean canEditContact() {
        return getArguments() != null && !getArguments().getBoolean("is_read_only", false) &&
                MraApi.getShared().isMatrixOrMraApi();
    }

    /**
     * Missing arguments or a missing key both count as not read-only.
     */
    private boolean isReadOnly() {
        return getArguments() != null && getArguments().getBoolean("is_read_only", false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        rootView = inflater.inflate(R.layout.fragment_contact_details, container, false);

        // contact is normally set in onCreate, which runs before the view is created, so the view
        // is filled immediately.
        if (contact != null) {
            bindContact(contact);
        }

        return rootView;
    }

    private void bindContact(final IMraContact contact){
    	
    	final String email;
        boolean hasContactInfo = false;
    	
        // Posted before the rootView check, so the title changes even when there is no view to
        // fill yet.
        EventBus.post(new TitleChangeEvent(contact.getDisplayName(), true));

        if (rootView == null) {
            return;
        }

        TextView contactNameButton = rootView.findViewById(R.id.contacts_details_title);

        if (contactNameButton != null) {
            contactNameButton.setText(contact.getDisplayName());
        }

        String mobilePhone = contact.getCellPhone();
        setPhoneButton(R.id.button_mobile_phone, "Mobile #", mobilePhone, isReadOnly());
        // Validity is counted even in read-only mode, where setPhoneButton hides the buttons.
        // hasContactInfo therefore tracks data present rather than buttons shown.
        hasContactInfo |= PhoneUtils.isValidPhone(mobilePhone, true);

        String workPhone = contact.getOfficePhone();
        setPhoneButton(R.id.button_office_phone, "Work #", workPhone, isReadOnly());
        hasContactInfo |= PhoneUtils.isValidPhone(workPhone, true);

        String homePhone = contact.getPrimaryPhone();
        setPhoneButton(R.id.button_primary_phone, "Home #", homePhone, isReadOnly());
        hasContactInfo |= PhoneUtils.isValidPhone(homePhone, true);

        email = contact.getEmailAddress();
        TextView mbutton = rootView.findViewById(R.id.button_contact_send_email);

        // An empty email leaves the button in its layout state. In read-only mode the text and
        // listener are still set, but the button is hidden.
        if(mbutton != null && !TextUtils.isEmpty(email)) {
            mbutton.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
            mbutton.setText("Email " + email);
            mbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EmailValidator.sendEmail(ContactDetailsFragment.this.getActivity(), email);
                    } catch(ActivityNotFoundException e) {
                        showErrorMessage(getString(R.string.error_sending_email), false);
                    }
                }
            });
        }

        // The no-information view is only ever hidden here; with neither a valid phone nor an
        // email it keeps its layout visibility.
        if (hasContactInfo || !TextUtils.isEmpty(email)) {
            View noContactInfoView = rootView.findViewById(R.id.no_contact_information);

            if (noContactInfoView != null) {
                noContactInfoView.setVisibility(View.GONE);
            }
        }

        // show contact edit button?
        View editButton = rootView.findViewById(R.id.btn_edit_contact);
        if (editButton != null && canEditContact()) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditContactFragment fragment = EditContactFragment.newInstance(contact);
                    FragmentUtils.showFragment(getFragmentManager(), fragment);
                }
            });
        }

        // addCartButtons clears the container first, so each onSucceeded call replaces the
        // carts.
        boolean hasCarts = addCartButtons(contact.getCarts(), R.id.dynamic_carts_container);

        View noCartView = rootView.findViewById(R.id.no_cart_available);

        if (noCartView != null) {
            noCartView.setVisibility(!hasCarts ? View.VISIBLE : View.GONE);
        }

        // Saved searches depend on isMatrixEnabled and auto emails on isMatrix. The two checks are
        // independent, so either section can be hidden alone.
        if (!MraApi.getShared().isMatrixEnabled()) {
            setSavedSearchesSectionVisible(false);
        } else {
            boolean hasSavedSearches = addCartButtons(contact.getObjects(IMraContact.Type.SavedSearches),
                    R.id.dynamic_saved_searches_container);

            View noSavedSearchesView = rootView.findViewById(R.id.no_saved_searches_available);

            if (noSavedSearchesView != null) {
                noSavedSearchesView.setVisibility(!hasSavedSearches ? View.VISIBLE : View.GONE);
            }
        }

        if (MraApi.getShared().isMatrix()) {
            boolean hasAutoEmails = addCartButtons(contact.getObjects(IMraContact.Type.AutoEmails),
                    R.id.dynamic_auto_emails_container);

            View noAutoEmailsView = rootView.findViewById(R.id.no_auto_emails_available);

            if (noAutoEmailsView != null) {
                noAutoEmailsView.setVisibility(!hasAutoEmails ? View.VISIBLE : View.GONE);
            }
        } else {
            setAutoEmailsSectionVisible(false);
        }
    }

    /**
     * Returns false when the phone button was shown, true otherwise.
     */
    private boolean setPhoneButton(@IdRes int buttonId, final String label, final String phone, boolean readOnly) {
        // If the view is missing, nothing is shown and phoneHidden stays true.
        boolean phoneHidden = true;

        TextView mobilePhoneButton = rootView.findViewById(buttonId);

        if (mobilePhoneButton != null) {
            // Read-only mode hides even a valid number. When shown, both the label and the dialled
            // number use the normalized form, e.g. "Work # " followed by
            // PhoneUtils.normalizePhone(phone).
            boolean hasPhone = PhoneUtils.isValidPhone(phone, true) && !readOnly;

            if (hasPhone) {
                mobilePhoneButton.setText(label + " " + PhoneUtils.normalizePhone(phone));

                mobilePhoneButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            PhoneUtils.dial(getActivity(), PhoneUtils.normalizePhone(phone));
                        }
                    }
                });

                mobilePhoneButton.setVisibility(View.VISIBLE);
                phoneHidden = false;
            } else {
                mobilePhoneButton.setVisibility(View.GONE);
            }
        }

        return phoneHidden;
    }

    /**
     * Turns fetched item ids into filter criteria named after the contact and the cart, and
     * publishes them; an empty list only shows the no-match toast. With first name Ann and cart
     * Favorites the filter is named "Ann's Favorites", and an empty first name keeps just
     * "Favorites".
     */
    protected void showSearchResults(List<String> results, MraCartInfo cartInfo) {
        if (results.size() > 0) {
            Logger.info("Loaded " + results.size() + " properties");

            String filterName = cartInfo.getName();

            if (!TextUtils.isEmpty(contact.getFirstName())) {
                filterName = String.format("%s's %s", contact.getFirstName(), filterName);
            }

            FilterCriteria criteria;

            // Saved searches and auto emails carry their cartInfo into the criteria; other cart
            // types use only the name and the ids.
            if (cartInfo.getCartType() == MraCartInfo.CartType.SavedSearch ||
                    cartInfo.getCartType() == MraCartInfo.CartType.AutoEmail) {
                criteria = SearchCriteriaFactory.savedSearchCriteria(filterName, results, cartInfo);
            } else {
                criteria = SearchCriteriaFactory.cartCriteria(filterName, results);
            }

            // The contact is made current on the shared MraApi before the criteria are published.
            MraApi.getShared().setCurrentContact(contact);

            // The view model is scoped to the activity, so observers anywhere in that activity
            // receive the criteria; a detached fragment skips publishing.
            if(getActivity() != null){
                new ViewModelProvider(getActivity()).get(SearchSuggestionsViewModel.class).getCriteria().setValue(criteria);
            }

        } else {
            showNoMatchToast();
        }
    }

    /**
     * is_read_only governs the phone and email buttons and edit access. The contact is stored as a
     * Parcelable under "contact", which onCreate reads on first creation.
     */
    public static ContactDetailsFragment newInstance(IMraContact contact, boolean isReadOnly) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();

        Bundle extras = new Bundle();
        extras.putBoolean("is_read_only", isReadOnly);
        extras.putParcelable("contact", contact);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Shows or hides the auto emails header, empty-state view and container together. It does
     * nothing before the view exists.
     */
    protected void setAutoEmailsSectionVisible(boolean visible) {
        if (rootView != null) {
            View autoEmailsHeader = rootView.findViewById(R.id.auto_emails_section_header);

            if (autoEmailsHeader != null) {
                autoEmailsHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View noAutoEmailsView = rootView.findViewById(R.id.no_auto_emails_available);

            if (noAutoEmailsView != null) {
                noAutoEmailsView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View autoEmailsContainer = rootView.findViewById(R.id.dynamic_auto_emails_container);

            if (autoEmailsContainer != null) {
                autoEmailsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Same pattern as setAutoEmailsSectionVisible, applied to the saved searches header,
     * empty-state view and container.
     */
    protected void setSavedSearchesSectionVisible(boolean visible) {
        if (rootView != null) {
            View savedSearchesHeader = rootView.findViewById(R.id.saved_searches_section_header);

            if (savedSearchesHeader != null) {
                savedSearchesHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View noSavedSearchesView = rootView.findViewById(R.id.no_saved_searches_available);

            if (noSavedSearchesView != null) {
                noSavedSearchesView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View savedSearchesContainer = rootView.findViewById(R.id.dynamic_saved_searches_container);

            if (savedSearchesContainer != null) {
                savedSearchesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        EventBus.post(ContactMenuOption.SELECT_DEFAULT);
        return false;
    }

    @Override
    public int getDialogId() {
        return R.id.user_account_fragment_container;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.contact;
    }

    /**
     * Rebinds the current contact, refreshing every section of the view.
     */
    @Override
    public void onSucceeded() {
        bindContact(contact);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved contact wins; if getRetrievedData returns null the field stays as
        // it was.
        if (savedInstanceState != null) {
            IMraContact savedContact = getRetrievedData();

            if (savedContact != null) {
                contact = savedContact;
            }
        } else if (getArguments() != null) {
            contact = getArguments().getParcelable("contact");
            setRetrievedData(contact);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores the contact from getRetrievedData, not from this bundle entry.
        outState.putParcelable("contact", contact);
    }

    @Override
    public void onStop() {
        super.onStop();
        TaskUtils.cancelTask(cartTask, true);
    }

    /**
     * Fetches the ids of a cart's items off the main thread, then shows them as search results
     * back on it. Caught exceptions are returned rather than thrown, so failures reach
     * onPostExecute as a value.
     */
    class CartSearchTask extends AsyncTask<MraCartInfo, Void, Exception> {
        private MraCartInfo cartInfo;
        private List<String> results = new ArrayList<>();

        public CartSearchTask(MraCartInfo cartInfo) {
            this.cartInfo = cartInfo;
        }

        @Override
        protected Exception doInBackground(MraCartInfo... cartInfos) {
            try {
                // Reads cartInfos[0], the same cartInfo the click listener passed to the
                // constructor.
                results = MraApi.getShared().getCartItemIds(cartInfos[0]);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Exception exception) {
            // checkException runs for both outcomes; results are shown only when no exception was
            // returned.
            checkException(exception, false);

            if (exception == null) {
                if (results != null) {
                    showSearchResults(results, cartInfo);
                }
            }

            // After every run the contact is stored again and the exception, or null on success,
            // is recorded.
            setRetrievedData(contact);
            setLastException(exception);
        }
    }
}

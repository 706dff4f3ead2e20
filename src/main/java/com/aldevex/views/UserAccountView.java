/*
 * Shows an account screen that switches between an account container and a contact form, driven by
 * a contact menu, and sends the form's message to a server. onSubmit checks the three fields and
 * starts SendMessageTask. While the send runs, the task holds a progress dialog in the shared
 * progressDialog field, and when it finishes it reports the outcome in an alert. setVisibility
 * drives the rest: becoming visible reapplies a menu selection and fills the form's header and
 * phone from branding data in shared preferences, while any other visibility clears the menu and
 * drops the dialog. Saved state records form and menu visibility, the selected option and whether
 * a send was in progress, and a restored option is only reapplied at the next visible call.
 */
package com.aldevex.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.http.ContactService;
import com.aldevex.util.ViewUtils;

import app.brand.BrandConfig;
import debug.DebugUtils;
import logging.Logger;

public class UserAccountView extends FrameLayout implements ContactFormView.ContactFormListener {

    /**
     * Non-null while a send is shown as in progress; onSaveInstanceState reads this field to
     * decide whether the dialog must be recreated after a restore.
     */
    ProgressDialog progressDialog;
    ContactFormView contactForm;
    private View accountContainer;
    private ContactMenuView contactMenu;
    /**
     * Set by onRestoreInstanceState, then consumed and cleared by restoreSelection on the next
     * visible call.
     */
    private ContactMenuOption restoredMenuOption;
    private ContactMenuOption defaultMenuOption;

    public UserAccountView(Context context, AttributeSet attributes) {
        // Delegates so that inflation and child lookup happen in one place, initViews.
        this(context, attributes, -1);
    }

    public UserAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(context, R.layout.view_user_account, this);

        accountContainer = findViewById(R.id.user_account_fragment_container);

        contactMenu = findViewById(R.id.contact_info_view);

        contactForm = findViewById(R.id.contact_form);

        // Registering this view as the listener routes the form's submit to onSubmit; contactMenu,
        // like contactForm here, may be null if the layout lacks its id, and it is null-checked
        // wherever it is used.
        if (contactForm != null) {
            contactForm.setContactFormListener(this);
        }

        try {
            ImageView logoView = findViewById(R.id.logo);
            if (logoView != null) {
                // A brand resource id of 0 means no brand logo is configured, so the else branch
                // picks a bundled drawable instead.
                int resId = BrandConfig.getInstance().getInt("mraContactLogo");
                if (resId != 0) {
                    logoView.setImageResource(resId);
                } else {
                    Drawable d = null;
                    try {
                        d = ContextCompat.getDrawable(getContext(), R.drawable.logo_contact);
                    } catch (Exception e) {
                        // fall back to the default logo below
                    }

                    // Reached both when logo_contact resolves to null and when looking it up
                    // threw.
                    if (d == null) {
                        d = ContextCompat.getDrawable(getContext(), R.drawable.logo);
                    }

                    logoView.setImageDrawable(d);
                }
            }
        } catch(Exception e) {
            // Any failure while setting the logo is only logged, so construction still finishes
            // with the views found above.
            Logger.logError(e);
        }
    }


    /**
     * Dismiss sending progress if it's open
     */
    private void dismissSending() {
        // Clearing the menu here means hiding the view also drops the current menu selection.
        resetMenu();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reselect previously selected menu option
     */
    private void restoreSelection() {
        // A saved option is reselected without its action being run; it is then cleared so a later
        // visible call does not reapply it.
        if (restoredMenuOption != null) {
            if (contactMenu != null) {
                contactMenu.selectOptionWithoutAction(restoredMenuOption);
            }
            restoredMenuOption = null;
        } else {
            // Without a saved option, defaultMenuOption is selected through the menu with its
            // action and then cleared, so it applies at most once.
            setMenuOption(defaultMenuOption);
            defaultMenuOption = null;
        }

        //use the info from the last user login to display branded agent info
        SharedPreferences prefs = BaseApplication.getSharedPrefs();

        //only show branded info if the user is not an agent
        String role = prefs.getString("role", "");

        // A missing role reads as the empty string, which is not "agent", so branding is applied
        // in that case too.
        if (!"agent".equals(role)) {
            String agentId = prefs.getString("agentId", "");

            // An agent id switches the form to the branded agent header; without one only the
            // phone number is set, from the brand's agency number.
            if (!TextUtils.isEmpty(agentId)) {
                showBrandedAgent(prefs.getString("agentName", ""), prefs.getString("agentPhoneNumber", ""));
            } else {
                if (contactForm != null) {
                    setAgencyPhone(BrandConfig.getInstance().getString("AgencyPhoneNumber"));
                }
            }
        }
    }

    //region Contact Form Implementation

    /**
     * Send form values to server and notify user of the result
     *
     * @param name         User's name
     * @param phoneNumber  User's phone number
     * @param emailMessage Message to send in e-mail
     */
    @Override
    public void onSubmit(String name, String phoneNumber, String emailMessage) {
        //validate inputs
        if (TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(phoneNumber) ||
                TextUtils.isEmpty(emailMessage)) {

            // Any empty or null field shows this alert and returns before a task starts, so the
            // server is never called with partial input.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(R.string.incomplete_form);
            alert.setMessage(R.string.all_fields_required);
            alert.setNeutralButton(R.string.ok, null);
            alert.create().show();
            return;
        }

        //send the message in the background
        new SendMessageTask(getContext()).execute(name, phoneNumber, emailMessage);
    }
    //endregion

    public void shiftPadding(int diff) {
        // Adds diff to the top padding of both the options view and the view containers; calls
        // accumulate, so shiftPadding(20) twice adds 40, and a negative diff removes padding.
        View menu = findViewById(R.id.contact_options);
        if (menu != null) {
            menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop() + diff,
                    menu.getPaddingRight(), menu.getPaddingBottom());
        }

        //this gets the container for all the different contact views
        View containers = findViewById(R.id.view_containers);
        if (containers != null) {
            containers.setPadding(containers.getPaddingLeft(), containers.getPaddingTop() + diff,
                    containers.getPaddingRight(), containers.getPaddingBottom());
        }

    }

    public void resetMenu() {
        if (contactMenu != null) {
            contactMenu.clearSelection();
        }
    }

    public void showOption(ContactMenuOption option) {
        View oldView = null;
        View newView = null;

        // SELECT_DEFAULT and the listed account options use the account container, ContactUs uses
        // the form, and any other option is reported and yields no view.
        switch (option) {
            case SELECT_DEFAULT:
                newView = accountContainer;
                if (contactMenu != null) {
                    // SELECT_DEFAULT also clears the menu and calls selectOptionWithAction with
                    // null.
                    contactMenu.clearSelection();
                    contactMenu.selectOptionWithAction(null);
                }

                break;
            case ContactUs:
                newView = contactForm;
                break;
            case AgentRoster: //use the same view for other items
            case BookAShowing:
            case Favorites:
            case EditableSavedSearches:
            case FindAnAgent:
            case HiddenListings:
            case MlsCarts:
            case MortgageCalculator:
            case HSContacts:
            case MyContacts:
            case SavedSearches:
            case ShareApp:
                newView = accountContainer;
                break;
            default:
                DebugUtils.reportUnhandled(option);
                newView = null;
                break;
        }

        // The first visible child of view_containers is taken as the view currently shown.
        ViewGroup container = findViewById(R.id.view_containers);

        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);

                if (child.getVisibility() == View.VISIBLE) {
                    oldView = child;
                    break;
                }
            }
        }

        // Different views are cross-faded, so a visible form followed by Favorites fades from the
        // form to the account container; if the target is already the visible view it is just made
        // visible; with no visible child, oldView is null when passed to crossFade.
        if (oldView != newView) {
            ViewUtils.crossFade(oldView, newView);
        } else if (newView != null) {
            newView.setVisibility(View.VISIBLE);
        }
    }

    public void showDefaultQuestions() {
        // Sets the form header to the generic question text and the brand's agency phone number.
        String haveQuestions = getResources().getString(R.string.have_questions);
        String agencyPhone = BrandConfig.getInstance().getString("AgencyPhoneNumber");
        contactForm.setContactInfo(haveQuestions, agencyPhone);
    }

    public void setMenuOption(ContactMenuOption option) {
        if (contactMenu != null) {
            contactMenu.selectOptionWithAction(option);
        }
    }

    public void showAgentContact() {
        SharedPreferences prefs = BaseApplication.getSharedPrefs();

        String agentName = prefs.getString("agentName", "");

        // An empty or missing agent name falls back to the generic header.
        if (!TextUtils.isEmpty(agentName)) {
            String agentCellPhone = prefs.getString("agentCellPhone", "");
            String agentPrimaryPhone = prefs.getString("agentPhoneNumber", "");

            // Starts from the cell number and switches to the primary number when the config
            // prefers primary and primary is non-empty, or when it prefers cell and cell is empty;
            // with cell preferred and both empty, the empty primary is used.
            String agentPhone = agentCellPhone;
            boolean usePrimaryPhone = BrandConfig.getInstance().getBoolean("mraAgentBrandUsePrimaryPhone");

            //if app config value to use primary is true then use primary unless it is empty
            //if app config to use primary is false then use cell unless it is empty
            if (usePrimaryPhone ? !TextUtils.isEmpty(agentPrimaryPhone) : TextUtils.isEmpty(agentCellPhone)) {
                agentPhone = agentPrimaryPhone;
            }

            showBrandedAgent(agentName, agentPhone);
        } else {
            showDefaultQuestions();
        }
    }

    protected void showBrandedAgent(String agentName, String agentPhone) {
        // Falls back to the generic header when there is no form or no name, so callers may pass
        // empty preference values.
        if (contactForm != null && !TextUtils.isEmpty(agentName)) {
            // The branded string is formatted with the agent name as its argument.
            String haveQuestions = String.format(this.getResources().getString(R.string.have_questions_branded_agent), agentName);
            contactForm.setContactInfo(haveQuestions, agentPhone);
        } else {
            showDefaultQuestions();
        }
    }

    protected void setAgencyPhone(String phoneNumber) {
        if (contactForm != null) {
            contactForm.setPhoneNumber(phoneNumber);
        }
    }

    public void removeMenuOption(ContactMenuOption seachForAgentOption) {
        if (contactMenu != null) {
            // Selects the given option in the menu without running its action.
            contactMenu.selectOptionWithoutAction(seachForAgentOption);
        }
    }


    //region Preserve State

    static class ViewSavedState extends View.BaseSavedState {
        /**
         * Written and read in the order formVisible, menuVisible, sendingMessage, selectedOption;
         * writeToParcel and the Parcel constructor must keep that order.
         */
        boolean formVisible;
        boolean menuVisible;
        boolean sendingMessage;
        ContactMenuOption selectedOption;

        ViewSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Booleans are stored as 1 for true and 0 for false, and the reader treats only 1 as
            // true.
            out.writeInt(formVisible ? 1 : 0);
            out.writeInt(menuVisible ? 1 : 0);
            out.writeInt(sendingMessage ? 1 : 0);
            // The option enum goes through Java serialization, and a null option comes back as
            // null.
            out.writeSerializable(selectedOption);
        }

        public static final Parcelable.Creator<ViewSavedState> CREATOR
                = new Parcelable.Creator<ViewSavedState>() {
            public ViewSavedState createFromParcel(Parcel in) {
                return new ViewSavedState(in);
            }

            public ViewSavedState[] newArray(int size) {
                return new ViewSavedState[size];
            }
        };

        protected ViewSavedState(Parcel in) {
            super(in);
            formVisible = in.readInt() == 1;
            menuVisible = in.readInt() == 1;
            sendingMessage = in.readInt() == 1;
            selectedOption = (ContactMenuOption) in.readSerializable();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by onSaveInstanceState go to the superclass unchanged.
        if (!(state instanceof ViewSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ViewSavedState savedState = (ViewSavedState) state;
        // The superclass restores its own part from the wrapped state first.
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the dialog is recreated. The send task itself is not restored, so this dialog is
        // dismissed by a later dismissSending or cancelled by the user.
        if (savedState.sendingMessage) {
            // This dialog is cancelable, unlike the one onPreExecute shows, and cancelling it
            // nulls the field so a later save no longer records a send.
            progressDialog = ProgressDialog.show(getContext(), "",
                    getResources().getString(R.string.sending_message), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressDialog = null;
                        }
                    });
        }

        if (contactForm != null) {
            contactForm.setVisibility(savedState.formVisible ? View.VISIBLE : View.GONE);
        }

        if (contactMenu != null) {
            // The selection is cleared now, and the saved option waits in restoredMenuOption until
            // restoreSelection runs on a visible call.
            contactMenu.clearSelection();
            restoredMenuOption = savedState.selectedOption;
            contactMenu.setVisibility(savedState.menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcel = super.onSaveInstanceState();
        // Fields stay false or null when the form or menu is absent.
        ViewSavedState stateSaver = new ViewSavedState(parcel);

        if (contactForm != null) {
            stateSaver.formVisible = contactForm.getVisibility() == View.VISIBLE;
        }

        if (contactMenu != null) {
            stateSaver.selectedOption = contactMenu.getSelectedButtonType();
            stateSaver.menuVisible = contactMenu.getVisibility() == View.VISIBLE;
        }

        // A non-null dialog is taken to mean a send is in flight. onPostExecute and dismissSending
        // null the field.
        stateSaver.sendingMessage = progressDialog != null;

        return (stateSaver);
    }

    //endregion

    /**
     * Sends the contact form message.
     * Displays an alert with outcome on completion.
     */
    @SuppressLint("StaticFieldLeak")
    class SendMessageTask extends AsyncTask<String, Void, Boolean> {

        private Context context;

        public SendMessageTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ContactService s = new ContactService();
            try {
                // Parameters arrive in onSubmit's order: name, phone number, message.
                return s.sendContact(params[0], params[1], params[2]);
            } catch (Exception e) {
                // Any exception becomes false, so onPostExecute shows the error alert.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // dismiss is only called while the view has a window token, that is, while it is
            // attached; the field is nulled either way so saved state stops reporting a send.
            if (progressDialog != null) {
                if (UserAccountView.this.getWindowToken() != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            // The result alert is only shown while the view is attached; otherwise the outcome is
            // dropped.
            if (context != null && UserAccountView.this.getWindowToken() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (result) {

                    if (contactForm != null) {
                        // A successful send clears the form fields.
                        contactForm.reset();
                    }

                    builder.setTitle(R.string.thank_you)
                            .setMessage("Thank you for sending us a message!");
                } else {
                    builder.setTitle(R.string.error)
                            .setMessage(R.string.there_was_an_error_sending_your_message);
                }

                builder.setNeutralButton(R.string.close, null);
                builder.create().show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so progressDialog is non-null for the
            // whole send.
            progressDialog = ProgressDialog.show(context, "",
                    context.getResources().getString(R.string.sending_message));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the task runs.
            progressDialog.setCancelable(false);
        }
    }

    public void setMyAccountMenu(boolean isFromAWearOs) {
        if (contactMenu != null) {
            // Passes the flag to the menu, which decides which buttons it shows.
            contactMenu.updateButtonVisibility(isFromAWearOs);
        }
    }

    public void setVisibility(int visibility) {
        // The superclass visibility is applied before the selection or dialog is touched.
        super.setVisibility(visibility);

        // Every VISIBLE call runs restoreSelection, even if the view was already visible;
        // INVISIBLE and GONE both run dismissSending.
        if(visibility == View.VISIBLE) {
            restoreSelection();
        } else {
            dismissSending();
        }
    }
}

/*
 * Shows a dialog form for adding, editing or deleting one contact, checks the entered fields, and
 * runs the remote call off the main thread. newInstance stores the contact and an add-mode flag as
 * arguments; onCreate copies them into fields, and createContentView uses those fields to prefill
 * the form and decide whether the delete button appears. Both buttons and onSaveClicked lead to
 * saveContact, which reads every field, cancels any running task, then either asks to confirm a
 * delete or validates and starts a SaveContactTask. The task calls MraApi in the background, then
 * on the main thread closes its progress dialog, passes on the outcome, navigates and refreshes
 * the contacts list fragment found by tag.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.views.ContactMenuOption;

import events.EventBus;
import tasks.TaskUtils;

/**
 * The type argument matches the IMraContact that the task hands to deliverResult when it finishes.
 */
public class EditContactFragment extends BaseListDialogFragment<IMraContact> {
    public static final String TAG = EditContactFragment.class.getSimpleName();

    protected IMraContact contact;
    /**
     * True when there is no contact or its id is empty. It is set in onCreate and again in
     * getTitleResId, and the background task reads it at run time to choose between create and
     * save.
     */
    protected boolean isAddMode;
    /**
     * Only one task is tracked: it is cancelled before a new one starts and again in onStop.
     */
    protected SaveContactTask saveTask;

    private View rootView;

    public static EditContactFragment newInstance(IMraContact contact) {
        EditContactFragment dialog = new EditContactFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.aldevex.CONTACT", contact);
        // For example, a contact whose id is null opens as an add form, with its fields left
        // blank.
        args.putBoolean("add_contact", contact == null || TextUtils.isEmpty(contact.getId()));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void attachToHost() {
        registerListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_contact, container, false);

        // Captured once, when the view is built; the two click listeners below keep using this
        // value.
        final String contactId = (contact != null) ? contact.getId() : "";

        // Fields are prefilled only when editing, so in add mode a passed contact's values are not
        // copied into the form.
        if (contact != null && !isAddMode) {
            setFieldText(R.id.first_name_field, contact.getFirstName());
            setFieldText(R.id.last_name_field, contact.getLastName());
            setFieldText(R.id.email_field, contact.getEmailAddress());

            setFieldText(R.id.phone_home_field, contact.getPrimaryPhone());
            setFieldText(R.id.phone_work_field, contact.getOfficePhone());
            setFieldText(R.id.phone_cell_field, contact.getCellPhone());
        }

        TextView titleView = rootView.findViewById(R.id.edit_contact_title);
        if (titleView != null) {
            // getTitleResId also refreshes isAddMode from the arguments before the title is
            // chosen.
            titleView.setText(getTitleResId());
        }

        View saveContactBtn = rootView.findViewById(R.id.btn_save_contact);
        if (saveContactBtn != null) {
            saveContactBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveContact(contactId, false);
                }
            });
        }

        // The button is made visible and wired only when editing and the API allows deletions;
        // otherwise it keeps the layout's own visibility.
        if (!isAddMode && MraApi.getShared().canDeleteContacts()) {
            View deleteContactBtn = rootView.findViewById(R.id.btn_delete_contact);
            if (deleteContactBtn != null) {
                deleteContactBtn.setVisibility(View.VISIBLE);
                deleteContactBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passing true makes saveContact ask for confirmation instead of
                        // validating the form.
                        saveContact(contactId, true);
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void resetMenuSelection() {
        EventBus.post(ContactMenuOption.SELECT_DEFAULT);
    }

    @Override
    public int getContainerId() {
        return R.id.user_account_fragment_container;
    }

    @Override
    public int getTitleResId() {
        if (getArguments() != null) {
            // Reading the flag here keeps the title right even if this runs before onCreate has
            // copied the arguments.
            isAddMode = getArguments().getBoolean("add_contact");
        }
        return isAddMode ? R.string.contact_add_agent : R.string.contact_edit_agent;
    }

    @Override
    public void onSaveClicked() {
        // Unlike the button listeners, this path passes null rather than "" when there is no
        // contact.
        final String contactId = contact != null ? contact.getId() : null;
        saveContact(contactId, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // createContentView reads both fields, so they must be filled before the view is
            // built.
            contact = getArguments().getParcelable("com.aldevex.CONTACT");
            isAddMode = getArguments().getBoolean("add_contact");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any save still in flight is cancelled when the fragment stops.
        TaskUtils.cancel(saveTask, true);

        KeyboardUtils.hideKeyboard(rootView);
    }

    private String readFieldText(int id) {
        TextView v = rootView.findViewById(id);
        // Never returns null: a missing view or null text gives "", and other text is trimmed, so
        // "  Ann " becomes "Ann".
        return (v != null && v.getText() != null) ? v.getText().toString().trim() : "";
    }

    private void setFieldText(int id, String text) {
        TextView v = rootView.findViewById(id);
        if (v != null) {
            v.setText(text);
        }
    }

    private void setFieldError(int id, String text) {
        // The ids passed here are TextInputLayout wrappers, not the inner fields that
        // readFieldText reads.
        TextInputLayout w = rootView.findViewById(id);
        if (w != null) {
            // Null text turns error display off entirely, which is what clearFieldError relies on.
            w.setErrorEnabled(text != null);
            w.setError(text);
        }
    }

    private void clearFieldError(int id) {
        setFieldError(id, null);
    }

    /**
     * When email is required it must pass the validator; otherwise a blank email is accepted and
     * only non-blank text is checked.
     */
    private boolean isValidEmail(String email) {
        if (MraApi.getShared().isEmailRequired()) {
            return EmailValidator.isValid(email);
        } else {
            return TextUtils.isEmpty(email) || EmailValidator.isValid(email);
        }
    }

    private boolean isValidPhone(String phone) {
        // Blank numbers count as valid; whether at least one number is present is checked
        // separately in saveContact.
        return TextUtils.isEmpty(phone) || PhoneUtils.isValidPhone(phone, true);
    }

    private boolean hasText(String s) {
        return !TextUtils.isEmpty(s);
    }

    protected void saveContact(final String contactId, boolean isDelete) {
        final String firstName = readFieldText(R.id.first_name_field);
        final String lastName = readFieldText(R.id.last_name_field);
        final String emailAddress = readFieldText(R.id.email_field);
        final String phoneHome = readFieldText(R.id.phone_home_field);
        final String phoneWork = readFieldText(R.id.phone_work_field);
        final String phoneCell = readFieldText(R.id.phone_cell_field);

        // The keyboard is hidden first so it does not cover the confirmation dialog or the error
        // messages.
        KeyboardUtils.hideKeyboard(rootView);

        // Any earlier task is stopped so that no two saves run at once.
        TaskUtils.cancel(saveTask, true);

        // A delete skips validation; the names read above only fill the confirmation message.
        if (isDelete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete Contact?");
            builder.setMessage("Are you sure you want to delete " + firstName + " " + lastName + " from your contacts list? This action cannot be undone.");
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task is created only once the user confirms, and it gets no params
                    // because a delete needs just the id.
                    saveTask = new SaveContactTask(contactId, true);
                    saveTask.execute();
                    HsAnalytics.trackSimpleEvent("mls integration","delete contact");
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
            return;
        }

        // Every field is checked even after the first failure, so all field errors show at once.
        boolean hasErrors = false;

        if (!hasText(firstName)) {
            hasErrors = true;
            setFieldError(R.id.first_name_wrapper, "First name is required");
        } else {
            clearFieldError(R.id.first_name_wrapper);
        }

        if (!hasText(lastName)) {
            hasErrors = true;
            setFieldError(R.id.last_name_wrapper, "Last name is required");
        } else {
            clearFieldError(R.id.last_name_wrapper);
        }

        if (!isValidEmail(emailAddress)) {
            hasErrors = true;
            setFieldError(R.id.email_wrapper, "Email address isn't valid");
        } else {
            clearFieldError(R.id.email_wrapper);
        }

        // Only numbers that pass validation and are non-blank set this. For example, a blank home
        // number, an invalid work number and a valid cell number leave hasErrors true because of
        // the work number, and hasPhoneNumber true because of the cell number.
        boolean hasPhoneNumber = false;

        if (!isValidPhone(phoneHome)) {
            hasErrors = true;
            setFieldError(R.id.phone_home_wrapper, "Phone number isn't valid");
        } else {
            hasPhoneNumber |= !TextUtils.isEmpty(phoneHome);
            clearFieldError(R.id.phone_home_wrapper);
        }

        if (!isValidPhone(phoneWork)) {
            hasErrors = true;
            setFieldError(R.id.phone_work_wrapper, "Phone number isn't valid");
        } else {
            hasPhoneNumber |= !TextUtils.isEmpty(phoneWork);
            clearFieldError(R.id.phone_work_wrapper);
        }

        if (!isValidPhone(phoneCell)) {
            hasErrors = true;
            setFieldError(R.id.phone_cell_wrapper, "Phone number isn't valid");
        } else {
            hasPhoneNumber |= !TextUtils.isEmpty(phoneCell);
            clearFieldError(R.id.phone_cell_wrapper);
        }

        // This rule shows a message rather than a field error, since no single field is at fault.
        if (!hasPhoneNumber && MraApi.getShared().isPhoneRequired()) {
            hasErrors = true;

            showMessage("At least one phone number is required to add a new contact.", false);
        }

        if (!hasErrors) {
            saveTask = new SaveContactTask(contactId, false);
            // The order of the params must match the indexes read in doInBackground: 0 first name,
            // 1 last name, 2 email, 3 home, 4 work, 5 cell.
            saveTask.execute(firstName, lastName, emailAddress, phoneHome, phoneWork, phoneCell);
        }
    }

    /**
     * An inner task that reads isAddMode and calls methods of the enclosing fragment. The
     * Exception result is null on success and holds the caught exception on failure.
     */
    class SaveContactTask extends AsyncTask<String, Void, Exception> {
        private ProgressDialog progressDialog;
        private String contactId;
        private IMraContact savedContact;
        private boolean isDelete;

        public SaveContactTask(String contactId, boolean isDelete) {
            this.contactId = contactId;
            this.isDelete = isDelete;
        }

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                // The dialog is shown only while attached to an activity; otherwise progressDialog
                // stays null and the later dismiss calls are skipped.
                progressDialog = ProgressDialog.show(getActivity(), "", getStringOrNull(isDelete ? R.string.deleting_contact : R.string.saving_contact));
            }
        }

        @Override
        protected Exception doInBackground(String... params) {
            // Any exception from the API is returned rather than thrown, so onPostExecute can deal
            // with it on the main thread.
            try {
                MraApi mra = MraApi.getShared();

                if (isDelete) {
                    mra.deleteContact(contactId);
                } else {
                    final String firstName = params[0];
                    final String lastName = params[1];
                    final String emailAddress = params[2];
                    // Phones are normalized here, after saveContact has validated the raw text.
                    final String phoneHome = PhoneUtils.normalizePhone(params[3]);
                    final String phoneWork = PhoneUtils.normalizePhone(params[4]);
                    final String phoneCell = PhoneUtils.normalizePhone(params[5]);
                    // isAddMode is read from the fragment when the task runs, not captured when
                    // the task is built.
                    if (isAddMode) {
                        savedContact = mra.createContact(firstName, lastName, emailAddress, phoneHome, phoneWork, phoneCell);
                        HsAnalytics.trackSimpleEvent("mls integration","add contact");
                    } else {
                        savedContact = mra.saveContact(contactId, firstName, lastName, emailAddress, phoneHome, phoneWork, phoneCell);
                        HsAnalytics.trackSimpleEvent("mls integration","edit contact");
                    }
                }
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Every outcome goes through handleError, including success, where ex is null.
            handleError(ex);

            // Navigation happens only on success. A delete goes back to the contacts list, and
            // savedContact stays null because delete sets nothing.
            if (ex == null) {
                FragmentManager fm = getFragmentManager();

                // back to the contact details fragment,
                // unless we are in add mode, whereby we simply close the dialog
                if (isAddMode) {
                    dismissDialog();
                } else {
                    FragmentUtils.popToTag(fm, ContactDetailsFragment.TAG);
                }

                // update contact in parent's adapter, or reload it without a deleted contact
                MyContactsFragment fragment = (MyContactsFragment) FragmentUtils.findFragment(fm, MyContactsFragment.TAG);
                if (fragment != null && isDelete) {
                    fragment.loadContacts();
                } else if (fragment != null) {
                    // After a save, the contact returned by the API is handed to the list fragment
                    // in place of the old one.
                    fragment.updateContactInAdapter(savedContact);
                }

                if (!isDelete) {
                    // navigate to the contact details
                    FragmentUtils.showFragment(fm, ContactDetailsFragment.newInstance(savedContact, false));
                }
            }

            // These two calls run after both success and failure; savedContact is still null after
            // a failure or a delete.
            notifyTaskComplete(ex);
            deliverResult(savedContact);
        }

        @Override
        protected void onCancelled() {
            // On cancel only the progress dialog is closed; there is no navigation and no result
            // is delivered.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

}

/*
 * Walks a list of chat participants one at a time in a dialog, asking the user for the full name
 * behind each phone number, and hands every handled participant to the target fragment. The two
 * factories choose the mode: a local check that trusts each participant's verified flag, or a
 * server check that matches names against a list of ContactVerification results.
 * showNextParticipant moves participants that need no prompt out of the pending list, then either
 * fills the form for the new head of the list or, once the list is empty, calls the listener.
 * Submit and skip each move the head out and call animateDismiss, whose fade-out ends by calling
 * showNextParticipant again. The pending list, the verified list and the skipped flag are shared
 * by all of these steps, and onCreate must fill them before the view is built.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.agent2.AgentBranding;

import com.aldevex.R;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ContactVerification;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ProgressButton;

import java.util.ArrayList;
import java.util.List;

public class ContactVerificationFragment extends BaseDialogFragment
{
    public static final String TAG = ContactVerificationFragment.class.getSimpleName();

    private static final String KEY_PARTICIPANTS = "participants";
    private static final String KEY_SERVER_CHECK = "serverCheck";
    /**
     * Bundle key for the server verification list; the factory and onCreate must use this same
     * constant.
     */
    private static final String KEY_VERIFICATIONS = "contactVerfication";

    public interface ContactVerificationListener
    {
        /**
         * Called when participants have been verified.
         * @param newParticipants a list of the new participants
         * @param hasVerificationData true if the verification data came from the server or a participant was skipped
         */
        void onParticipantsVerified(List<ChatParticipant> newParticipants, boolean hasVerificationData);
    }

    /**
     * Cast from the target fragment in onCreate; if it is null, the finished list is never
     * reported.
     */
    ContactVerificationListener listener;
    /**
     * Pending participants; the one at index 0 is always the one being shown or checked, and
     * entries are removed as they are handled.
     */
    List<ChatParticipant> participants;
    /**
     * Every handled participant, whether verified, matched or skipped, in the order they were
     * handled; this is the list passed to the listener.
     */
    List<ChatParticipant> verifiedParticipants;
    /**
     * Only filled in server-check mode; otherwise the key is absent from the arguments and this
     * stays null, which is fine because it is only read in server-check mode.
     */
    List<ContactVerification> contactVerifications;
    /**
     * Becomes true on the first skip and never resets, so one skip marks the whole result as
     * carrying verification data.
     */
    boolean skipped;
    /**
     * Chooses checkParticipant when false and matchContactVerification when true.
     */
    boolean serverCheck;
    View rootView;

    /**
     * The generic bound makes the caller both a Fragment and a listener, so the target-fragment
     * cast in onCreate holds. The list is copied into an ArrayList because the Bundle stores
     * parcelable lists only in that type.
     */
    public static <F extends Fragment & ContactVerificationListener> ContactVerificationFragment newInstance(
            List<ChatParticipant> participants,
            F callingFragment)
    {
        final ContactVerificationFragment fragment = new ContactVerificationFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PARTICIPANTS, new ArrayList<ChatParticipant>(participants));

        // Local mode stores no verification list, so contactVerifications stays null.
        args.putBoolean(KEY_SERVER_CHECK, false);
        fragment.setArguments(args);
        fragment.setTargetFragment(callingFragment, 0);
        return fragment;
    }

    public static <F extends Fragment & ContactVerificationListener> ContactVerificationFragment newInstanceWithVerifications(
            List<ChatParticipant> participants,
            List<ContactVerification> verifications,
            F callingFragment)
    {
        final ContactVerificationFragment fragment = new ContactVerificationFragment();
        final Bundle args = new Bundle();
        args.putBoolean(KEY_SERVER_CHECK, true);

        args.putParcelableArrayList(KEY_PARTICIPANTS, new ArrayList<ChatParticipant>(participants));
        args.putParcelableArrayList(KEY_VERIFICATIONS, new ArrayList<ContactVerification>(verifications));

        fragment.setArguments(args);
        fragment.setTargetFragment(callingFragment, 0);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_contact_verification, container, false);

        if (rootView != null)
        {
            final EditText fullNameEdit = rootView.findViewById(R.id.contact_full_name);
            final ProgressButton button = rootView.findViewById(R.id.btn_submit);
            // Starts disabled; the text watcher below enables it once the typed name passes its
            // check.
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The typed name goes to the head participant, which is marked verified and
                    // moved out; the dismiss animation then loads the next one.
                    if (participants.size() > 0)
                    {
                        final String name = fullNameEdit.getEditableText().toString();
                        ChatParticipant person = participants.get(0);
                        person.setFullName(name);
                        person.setVerified(true);
                        moveToVerified(person);
                    }

                    // Clearing the text triggers the watcher again, so the submit button is
                    // disabled for the next participant.
                    fullNameEdit.setText("");
                    animateDismiss();
                }
            });

            rootView.<Button>findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (participants.size() > 0)
                    {
                        // A skipped participant is marked unverified but still moved into the
                        // verified list, so the listener receives it too.
                        skipped = true;
                        ChatParticipant person = participants.get(0);
                        person.setVerified(false);
                        moveToVerified(person);
                    }

                    fullNameEdit.setText("");
                    animateDismiss();
                }
            });

            fullNameEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    final String fullName = s.toString().trim();
                    // The trimmed name must be at least 4 characters and contain a space: "Al B"
                    // enables submit, "Alice" does not (no space), and "  Bo  " trims to "Bo" and
                    // does not.
                    boolean enabled = fullName.length() >= 4 && fullName.contains(" ");
                    button.setEnabled(enabled);
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            final TextView rationale = rootView.findViewById(R.id.rationale);

            // The explanatory text depends on whether the app runs in the agent role.
            if (AgentBranding.isAgentRole())
            {
                rationale.setText(R.string.contact_verification_rationale_agent);
            } else
            {
                rationale.setText(R.string.contact_verification_rationale_idx);
            }

            // The first call either shows the first participant that needs a prompt or, if none
            // does, reports to the listener at once.
            showNextParticipant();
        }

        return rootView;
    }

    /**
     * Fades the dialog window out over 100 ms, swaps in the next participant when the fade ends,
     * then slides the window back in from its right edge over 100 ms. With no dialog or window it
     * returns early and showNextParticipant is not called, so the form does not advance.
     */
    void animateDismiss()
    {
        if (getDialog() == null)
        {
            return;
        }

        if (getDialog().getWindow() != null)
        {
            View root = getDialog().getWindow().getDecorView();
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(root, "alpha", 1.0f, 0.0f).setDuration(100);
            alphaAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Alpha is restored before the slide-in so the next participant is visible
                    // while the window moves back into place.
                    root.setAlpha(1.0f);
                    if (!showNextParticipant())
                    {
                        // When nothing is left to show, the set is cancelled so the slide-in does
                        // not run after the listener has been called.
                        set.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(root, "translationX", root.getWidth(), 0.0f)
                    .setDuration(100);

            set.playSequentially(alphaAnim, translateAnim);
            set.start();
        }
    }

    /**
     * Local mode: a participant already flagged verified is moved out and returns OK so the loop
     * in showNextParticipant continues; any other participant returns REJECT, stays at the head
     * and is shown to the user.
     */
    ContactVerification.VerificationStatus checkParticipant(ChatParticipant participant)
    {
        if (participant.isVerified())
        {
            moveToVerified(participant);
            return ContactVerification.VerificationStatus.OK;
        }

        return ContactVerification.VerificationStatus.REJECT;
    }

    /**
     * Server mode: a participant without a full name is looked up by display name, and the first
     * verification whose full name equals it supplies the status. No match, or an existing full
     * name, counts as OK and moves the participant out. For example, a participant named "Sam"
     * with a VERIFY entry for "Sam" returns VERIFY, stays at the head, and the form is pre-filled
     * with "Sam".
     */
    ContactVerification.VerificationStatus matchContactVerification(ChatParticipant participant)
    {
        final String fullName = participant.getName();
        ContactVerification.VerificationStatus status = null;
        if (!participant.hasFullName())
        {
            for (ContactVerification verification : contactVerifications)
            {
                if (fullName.equals(verification.getFullName()))
                {
                    status = verification.getStatus();
                    break;
                }
            }
        }
        if (status == null)
        {
            status = ContactVerification.VerificationStatus.OK;
        }
        if (status == ContactVerification.VerificationStatus.OK)
        {
            moveToVerified(participant);
        }

        return status;
    }

    /**
     * List.remove(Object) drops the first element equal to the participant, which is then appended
     * to the verified list.
     */
    void moveToVerified(ChatParticipant participant)
    {
        participants.remove(participant);
        verifiedParticipants.add(participant);
    }

    /**
     * Returns true when a participant is now on screen and false when all are handled. The status
     * starts at OK so the loop runs whenever the list is not empty; each OK result removes the
     * head, and the first other status stops the loop with that participant still at index 0.
     */
    boolean showNextParticipant()
    {
        ContactVerification.VerificationStatus verificationStatus = ContactVerification.VerificationStatus.OK;
        while (participants.size() > 0 && verificationStatus == ContactVerification.VerificationStatus.OK)
        {
            if (!serverCheck)
            {
                verificationStatus = checkParticipant(participants.get(0));
            } else
            {
                verificationStatus = matchContactVerification(participants.get(0));
            }
        }

        // An empty list means every participant was moved out, either by the loop or by submit or
        // skip.
        if (participants.size() == 0)
        {
            // there are no more participants to verify...make sure the listener is called with the newly verified participants
            if (listener != null)
            {
                // Hides the keyboard and puts the submit button into its loading state while the
                // listener handles the result.
                KeyboardUtils.hideKeyboard(rootView);
                ProgressButton button = rootView.findViewById(R.id.btn_submit);
                button.setIsLoading(true);
                button.setText(getStringOrNull(R.string.submitting));
                // Verification data is reported when the server was used or any participant was
                // skipped.
                listener.onParticipantsVerified(verifiedParticipants, serverCheck || skipped);
            }

            return false;
        }

        ChatParticipant currentParticipant = participants.get(0);

        TextView phone = rootView.findViewById(R.id.phone_number);
        // The phone number is shown followed by a question mark as the prompt subject.
        phone.setText(String.format("%s?", currentParticipant.getPhoneNumber()));

        EditText nameEditText = rootView.findViewById(R.id.contact_full_name);
        // Only a VERIFY status pre-fills the name for the user to correct; other statuses start
        // empty. Setting the text runs the watcher, which enables or disables submit to match.
        if (verificationStatus == ContactVerification.VerificationStatus.VERIFY)
        {
            nameEditText.setText(currentParticipant.getName());
        } else
        {
            nameEditText.setText("");
        }

        TextView question = rootView.findViewById(R.id.contact_verification_question);
        // Server mode asks for the actual first and last name on VERIFY and for the full name on
        // other statuses; local mode asks whose number it is.
        if (serverCheck)
        {
            if (verificationStatus == ContactVerification.VerificationStatus.VERIFY)
            {
                question.setText(R.string.actual_first_and_last_name);
            } else
            {
                question.setText(R.string.whats_the_full_name);
            }
        } else
        {
            question.setText(R.string.whos_number);
        }
        return true;
    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    @Override
    public int getToolbarTitle()
    {
        return 0;
    }

    @Override
    public int getAlertDialogId()
    {
        return -9999;
    }

    @Override
    public int getDialogId()
    {
        return -9999;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The target fragment was set by either factory; the cast relies on the factories' generic
        // bound.
        listener = (ContactVerificationListener) getTargetFragment();
        serverCheck = args.getBoolean(KEY_SERVER_CHECK);

        // The participant list read back here is mutated as participants are handled.
        participants = args.getParcelableArrayList(KEY_PARTICIPANTS);
        contactVerifications = args.getParcelableArrayList(KEY_VERIFICATIONS);
        verifiedParticipants = new ArrayList<>();

        // Back is hidden so the dialog only closes through submit, skip or finishing the list.
        setBackButtonVisible(false);
    }
}

/*
 * Drives a scripted onboarding chat. handleAction routes each OnBoardingAction on its type to a
 * chat message, a row of buttons, the text field, a dialog in the action sheet container, a timed
 * wait or a background request. User input goes back through dispatchAction, which fires the
 * action's onEvent and feeds the next action into handleAction, while request actions reach
 * startRequest, whose task reports to a Callback. onActionComplete then closes the open dialog and
 * evaluates the next action 350 ms later. currentFragmentTag names the dialog being shown, and
 * username, password and smsNumber are gathered from request values and kept across saveState and
 * restoreState.
 */
package onboarding;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.exceptions.ChatPermissionException;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingActionSheet;
import com.aldevex.chat.on_boarding.models.OnBoardingButtons;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.chat.on_boarding.models.OnBoardingMessage;
import com.aldevex.chat.on_boarding.models.OnBoardingRequest;
import com.aldevex.chat.on_boarding.models.OnBoardingStackedButtons;
import com.aldevex.chat.on_boarding.models.OnBoardingUserInput;
import com.aldevex.chat.on_boarding.models.OnBoardingWaitForFirstLaunch;
import com.aldevex.events.AccountEvent;
import com.aldevex.exceptions.NoNetworkException;
import com.aldevex.fragments.AccountLoginDialogFragment;
import com.aldevex.fragments.BaseDialogFragment;
import com.aldevex.fragments.ChooseAuthTypeFragment;
import com.aldevex.fragments.ConfiguredLoginFragment;
import com.aldevex.fragments.ConfirmPhoneNumberFragment;
import com.aldevex.fragments.CreateAccountFragment;
import com.aldevex.fragments.ForgotPasswordDialogFragment;
import com.aldevex.fragments.FragmentUtils;
import com.aldevex.fragments.LoginFragment;
import com.aldevex.fragments.MlsAccountFragment;
import com.aldevex.fragments.SelectMlsDialogFragment;
import com.aldevex.fragments.SsoFragment;
import com.aldevex.fragments.TitleFragment;
import com.aldevex.fragments.VerifyPhoneNumberDialogFragment;
import com.aldevex.models.MLS;
import com.aldevex.security.util.FingerprintCipherUtil;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ChatButton;
import com.aldevex.widgets.ChatButtonContainer;
import com.aldevex.widgets.ChatEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import onboardingtask.OnBoardingRequestTask;

public class OnBoardingChatController implements OnBoardingRequestTask.Callback, OnBoardingAction.OnBoardingActionListener
{
    /**
     * Last "sms" value seen by startRequest; a newly created verify-code dialog is built with it.
     */
    String smsNumber;
    /**
     * password and username come from the "password" and "email" fields of request values, go to
     * every OnBoardingRequestTask and to the session-end screen, and are cleared when the auth
     * type chooser opens.
     */
    String password;
    String username;

    /**
     * Posted timer of a WAIT_FOR_FIRST_LAUNCH_DETAILS action, or null when none is pending;
     * cancelPendingAction fires it early.
     */
    Runnable waitRunnable;
    /**
     * Tag of the dialog last committed to the action sheet, or null when none is open;
     * hideCurrentFragment pops the back stack up to and including it.
     */
    String currentFragmentTag;

    /**
     * startRequest cancels this before starting the next task, then points it at the new one.
     */
    OnBoardingRequestTask loginTask;

    FragmentManager fragmentManager;

    /**
     * Host screen; many callbacks check its isActive() and skip their UI work once it returns
     * false.
     */
    ChatView chatView;
    ChatButtonContainer chatButtonContainer;
    /**
     * Receives the labels of tapped buttons as if the user had sent them, so each choice shows up
     * in the chat.
     */
    ChatEditText.ChatEditTextListener chatEditTextListener;
    /**
     * Holds the dialog fragments; its background is faded to translucent black while a sheet is
     * up.
     */
    FrameLayout actionSheetContainer;

    /**
     * The button container is looked up in the given view but the sheet container in the activity,
     * and the buttons start hidden until an action fills them.
     */
    public OnBoardingChatController(View view, FragmentActivity activity, ChatView chatView,
            ChatEditText.ChatEditTextListener chatEditTextListener)
    {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.chatEditTextListener = chatEditTextListener;
        this.chatView = chatView;
        chatButtonContainer = view.findViewById(R.id.chat_button_container);
        chatButtonContainer.setVisibility(View.GONE);
        actionSheetContainer = activity.findViewById(R.id.action_sheet_container);
    }

    /**
     * Reuses a verify-code dialog already registered under its tag, or creates one for the current
     * smsNumber, then wires it so a submitted code is dispatched through action and the resulting
     * request reports to the callback below.
     */
    private void showVerifyPhoneNumber(final OnBoardingAction action)
    {
        VerifyPhoneNumberDialogFragment fragment = findFragment("VerifyPhoneNumberFragment");
        if(fragment == null)
        {
            fragment = VerifyPhoneNumberDialogFragment.newInstance(smsNumber);
        }
        // On failure the spinner stops and the dialog shows the exception's message, or a string
        // resource when the exception or its message is missing; on success the dialog's loading
        // is reset and the controller's onActionComplete takes over.
        OnBoardingRequestTask.Callback resultListener = new OnBoardingRequestTask.Callback()
        {
            @Override
            public void onError(Exception exception, OnBoardingAction callbackAction,
                    JsonElement callbackValue)
            {
                if(chatView.isActive())
                {
                    chatView.stopLoading();
                    VerifyPhoneNumberDialogFragment fragment =
                            findFragment("VerifyPhoneNumberFragment");
                    if(fragment != null)
                    {
                        fragment.resetLoading();
                        String errorMessage = exception != null && !TextUtils.isEmpty(exception.getMessage()) ?
                                exception.getMessage() : fragment.getString(R.string.problem_confirming_phone_number);
                        fragment.showError(errorMessage);
                    }
                }
            }

            @Override
            public void onActionComplete(OnBoardingAction completedAction, JsonElement value,
                    OnBoardingAction nextAction)
            {
                VerifyPhoneNumberDialogFragment fragment =
                        findFragment("VerifyPhoneNumberFragment");
                if(fragment != null)
                {
                    fragment.resetLoading();
                }
                // Qualified call: an unqualified onActionComplete here would call this anonymous
                // callback's own method again.
                OnBoardingChatController.this.onActionComplete(completedAction, value, nextAction);
            }
        };
        fragment.setListener(new VerificationCodeListener(this, action, resultListener));
        showDialogFragment(fragment, "VerifyPhoneNumberFragment");
    }

    /**
     * Dialogs shown this way are always committed with replace and go on the back stack.
     */
    private void showDialogFragment(BaseDialogFragment fragment, String tag)
    {
        commitFragment(fragment, tag, true);
    }

    /**
     * An already-added fragment is only shown again in a new back stack entry, without the slide
     * animation. A new one slides into the action sheet container, replacing its content when
     * addToBackstack is true or added on top when false; the forgot-password dialog uses the
     * latter to sit above the login form. In both cases the new entry is named by tag.
     */
    private void commitFragment(BaseDialogFragment fragment, String tag, boolean addToBackstack)
    {
        if(fragment.isAdded())
        {
            currentFragmentTag = tag;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack(tag);
            transaction.show(fragment);
            transaction.commit();
        } else
        {
            // Set for a new fragment here, and for an attached one in the branch above.
            currentFragmentTag = tag;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_slide_up, R.animator.fragment_slide_down,
                    R.animator.fragment_slide_up, R.animator.fragment_slide_down);
            if(addToBackstack)
            {
                transaction.replace(R.id.action_sheet_container, fragment, tag);
            } else
            {
                transaction.add(R.id.action_sheet_container, fragment, tag);
            }
            // commitAllowingStateLoss lets the transaction go through after the activity has saved
            // its state, at the cost of the change not being restored.
            transaction.addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    /**
     * Makes sure the agent's "mls", "agent" and "mls-agent" ids carry their "mls:" and "a:" prefixes.
     */
    private void prefixAgentIds(JsonElement value)
    {
        // value must be a JSON object, since getAsJsonObject throws otherwise. Only the object
        // under "agent" is edited, in place, so the caller's value carries the prefixes
        // afterwards. Example: {"agent":{"mls":"12","agent":"7","mls-agent":"x"}} becomes
        // {"mls":"mls:12","agent":"a:7","mls-agent":"mls:12.a:7"}.
        if(value.getAsJsonObject().has("agent"))
        {
            JsonElement agentObject = value.getAsJsonObject().get("agent");
            JsonArray agentValues = new JsonArray();
            agentValues.add(agentObject);

            if(agentValues.size() != 0)
            {
                JsonElement jsonValue = agentValues.get(0);
                // An "agent" entry that is not an object is left untouched.
                if(jsonValue.isJsonObject())
                {
                    JsonObject agentInfo = jsonValue.getAsJsonObject();

                    String mlsId = null;
                    if(agentInfo.has("mls"))
                    {
                        JsonElement mls = agentInfo.get("mls");
                        // A non-primitive "mls" leaves mlsId null, which later stops "mls-agent"
                        // from being rebuilt.
                        if(mls.isJsonPrimitive())
                        {
                            mlsId = mls.getAsString();
                            // Ids that already carry the prefix are kept as they are, so a second
                            // pass over the same value changes nothing more.
                            if(!mlsId.startsWith("mls:"))
                            {
                                mlsId = String.format("mls:%s", mlsId);
                                agentInfo.add("mls", new JsonPrimitive(mlsId));
                            }
                        } else
                        {
                            mlsId = null;
                        }
                    }

                    String agentId = null;
                    if(agentInfo.has("agent"))
                    {
                        JsonElement agent = agentInfo.get("agent");
                        if(agent.isJsonPrimitive())
                        {
                            agentId = agent.getAsString();
                            if(!agentId.startsWith("a:"))
                            {
                                agentId = String.format("a:%s", agentId);
                                agentInfo.add("agent", new JsonPrimitive(agentId));
                            }
                        }
                    }

                    if(agentInfo.has("mls-agent"))
                    {
                        JsonElement mlsAgent = agentInfo.get("mls-agent");
                        if(mlsAgent.isJsonPrimitive())
                        {
                            String mlsAgentId = mlsAgent.getAsString();
                            // Rebuilt as "<mls>.<agent>" when the text lacks either "a:" or "mls:"
                            // anywhere in it, and only when both ids above were found as
                            // primitives; otherwise it is left as it is.
                            if(!mlsAgentId.contains("a:") || !mlsAgentId.contains("mls:"))
                            {
                                if(mlsId != null && agentId != null)
                                {
                                    mlsAgentId = String.format("%s.%s", mlsId, agentId);
                                    agentInfo.add("mls-agent", new JsonPrimitive(mlsAgentId));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void hideCurrentFragment()
    {
        // With no tag recorded this does nothing, not even undimming.
        if(currentFragmentTag != null)
        {
            // When isStateSaved() is true, the fragment is removed with a plain transaction instead of
            // popping the back stack by tag.
            if(fragmentManager.isStateSaved())
            {
                Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
                if(currentFragment != null)
                {
                    fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }
            } else
            {
                // The inclusive pop removes the tagged entry and everything above it; entries
                // below stay, such as a login form under the forgot-password dialog.
                fragmentManager.popBackStackImmediate(currentFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // Closing the forgot-password dialog leaves the login form under it on screen, so the
            // tag falls back to that form and the dim stays; any other close clears the tag and
            // fades the dim out.
            if("ForgotPassword".equals(currentFragmentTag))
            {
                currentFragmentTag = "LoginFragment";
            } else
            {
                currentFragmentTag = null;
                animateDimBackground(false);
            }
        }
    }

    private void showAuthTypeChooser(final OnBoardingAction action, final JsonElement value)
    {
        // Choosing an auth type starts credentials over: the stored username and password and the
        // saved "requestPhone" preference are cleared before the chooser opens.
        username = null;
        password = null;
        SharedPreferences.Editor editor =
                BaseApplication.getSharedPrefs().edit();
        editor.remove("requestPhone");
        editor.apply();

        ChooseAuthTypeFragment fragment = findFragment("MlsAccountFragment");
        if(fragment == null)
        {
            fragment = ChooseAuthTypeFragment.newInstance();
        }
        fragment.setListener(new ChooseAuthTypeFragment.OnAuthTypeSelectedListener()
        {
                @Override
                public void onAuthTypeSelected(String authType)
                {
                    // A chosen type replaces the incoming value with its name as a JSON string and
                    // is dispatched with animate true; a null choice re-dispatches the original
                    // value with animate false.
                    if(chatView.isActive())
                    {
                        JsonElement actionValue = value;
                        if(authType != null)
                        {
                            actionValue = new JsonPrimitive(authType);
                        }
                        dispatchAction((OnBoardingEventListener) action, actionValue, null, authType != null);
                    }
                }
            });
        showDialogFragment(fragment, ChooseAuthTypeFragment.TAG);
    }

    /**
     * Reuses the registered phone dialog or builds one, prefilled when value is a JSON object;
     * PhoneNumberListener handles the submit, and the request outcome comes back to the callback
     * below.
     */
    private void showConfirmPhoneNumber(final OnBoardingAction action, JsonElement value)
    {
        ConfirmPhoneNumberFragment fragment = findFragment("ConfirmPhoneNumberFragment");
        if(fragment == null)
        {
            if(value != null && value.isJsonObject())
            {
                fragment = ConfirmPhoneNumberFragment.newInstanceWithPhone(value.getAsJsonObject());
            } else
            {
                fragment = ConfirmPhoneNumberFragment.newInstance();
            }
        }

        OnBoardingRequestTask.Callback resultListener = new OnBoardingRequestTask.Callback()
        {
            // Same shape as the verify-code callback: errors reset the submit button and show the
            // exception message or a phone-number string, and success resets the button before
            // onActionComplete.
            @Override
            public void onError(Exception exception, OnBoardingAction callbackAction,
                    JsonElement callbackValue)
            {
                if(chatView.isActive())
                {
                    chatView.stopLoading();
                    ConfirmPhoneNumberFragment fragment =
                            findFragment("ConfirmPhoneNumberFragment");
                    if(fragment != null)
                    {
                        fragment.resetSubmitState();
                        String errorMessage = exception != null && !TextUtils.isEmpty(exception.getMessage()) ?
                                exception.getMessage() : fragment.getString(R.string.problem_with_phone_number);
                        fragment.showError(errorMessage);
                    }
                }
            }

            @Override
            public void onActionComplete(OnBoardingAction completedAction, JsonElement value,
                    OnBoardingAction nextAction)
            {
                ConfirmPhoneNumberFragment fragment =
                        findFragment("ConfirmPhoneNumberFragment");
                if(fragment != null)
                {
                    fragment.resetSubmitState();
                }
                OnBoardingChatController.this.onActionComplete(completedAction, value, nextAction);
            }
        };
        fragment.setResultListener(new PhoneNumberListener(this, action, resultListener));
        showDialogFragment(fragment, ConfirmPhoneNumberFragment.TAG);
    }

    /**
     * Wired like the phone dialog, with the profile form prefilled from a JSON object value and
     * ProfileListener handling the submit; it is looked up and shown under the
     * "MlsAccountFragment" tag.
     */
    private void showCreateAccount(final OnBoardingAction action, JsonElement value)
    {
        CreateAccountFragment fragment = findFragment("MlsAccountFragment");
        if(fragment == null)
        {
            if(value != null && value.isJsonObject())
            {
                fragment = CreateAccountFragment.fromJson(value.getAsJsonObject());
            } else
            {
                fragment = CreateAccountFragment.newInstance();
            }
        }

        OnBoardingRequestTask.Callback resultListener = new OnBoardingRequestTask.Callback()
        {
            // Errors reset the form's loading state and show the exception message, or an
            // account-info string when it is missing.
            @Override
            public void onError(Exception exception, OnBoardingAction callbackAction,
                    JsonElement callbackValue)
            {
                if(chatView.isActive())
                {
                    chatView.stopLoading();
                    CreateAccountFragment fragment =
                            findFragment("MlsAccountFragment");
                    if(fragment != null)
                    {
                        fragment.resetLoadingState();
                        String errorMessage = exception != null && !TextUtils.isEmpty(exception.getMessage()) ?
                                exception.getMessage() : fragment.getString(R.string.problem_with_account_info);
                        fragment.showError(errorMessage);
                    }
                }
            }

            @Override
            public void onActionComplete(OnBoardingAction completedAction, JsonElement value,
                    OnBoardingAction nextAction)
            {
                CreateAccountFragment fragment =
                        findFragment("MlsAccountFragment");
                if(fragment != null)
                {
                    fragment.resetLoadingState();
                }
                OnBoardingChatController.this.onActionComplete(completedAction, value, nextAction);
            }
        };
        fragment.setListener(new ProfileListener(this, action, resultListener));
        showDialogFragment(fragment, "MlsAccountFragment");
    }

    private void showSsoLogin(final OnBoardingAction action, final JsonElement value)
    {
        // Stored MLS authentication is cleared before the sign-in form appears; a newly created
        // form is built with value.
        MlsAuthenticationUtil.clearAll();

        SsoFragment fragment = (SsoFragment) FragmentUtils.findFragment(fragmentManager, SsoFragment.TAG);
        if(fragment == null)
        {
            fragment = SsoFragment.newInstance(null, value);
        }

        fragment.setAccountListener(new SsoFragment.MlsAccountListener()
        {
            @Override
            public void onCredentialsReady(String username, String password)
            {
                SsoFragment fragment = findFragment("SsoFragment");
                if(fragment != null)
                {
                    fragment.resetButtonState();
                }
                MlsAuthenticationUtil.updateLastLogin();
                MlsAuthenticationUtil.setMlsPassword(password);
                MlsAuthenticationUtil.restoreToken();
                MlsAuthenticationUtil.restoreAuthHeader();
                if(FingerprintCipherUtil.isEnabled())
                {
                    MlsAuthenticationUtil.enableFingerprintAuth();
                    MlsAuthenticationUtil.savePassword(password);
                }
                JsonObject val = new JsonObject();
                val.add("mls-user-name", new JsonPrimitive(username));
                val.add("mls-password", new JsonPrimitive(password));
                dispatchAction((OnBoardingEventListener) action, val, null, true);

                HsAnalytics.trackSimpleEvent("onboarding", "log in mls");
            }
        });

        showDialogFragment(fragment, "SsoFragment");
    }

    void showSelectMls(final OnBoardingAction action)
    {
        // The dialog is looked up, created and shown under the "SelectMlsFragment" tag.
        SelectMlsDialogFragment fragment = (TitleFragment) findFragment("SelectMlsFragment");
        if(fragment == null)
        {
            fragment = TitleFragment.newInstance(true);
        }
        fragment.setMlsSelectListener(new SelectMlsDialogFragment.MlsSelectListener()
        {
            @Override
            public void onMlsSelected(MLS mls)
            {
                TitleFragment toolbar = findFragment("SelectMlsFragment");
                if(toolbar != null)
                {
                    toolbar.showTitleView();
                }
                HsAnalytics.trackLabeledEvent("onboarding", "choose mls", mls.getName());

                if(chatView.isActive())
                {
                    JsonPrimitive value = new JsonPrimitive(String.valueOf(mls.getId()));
                    dispatchAction((OnBoardingEventListener) action, value, null, true);
                }
            }
        });
        showDialogFragment(fragment, "SelectMlsFragment");
    }

    /**
     * Swaps the button row for the chat text field, configured from the action's keyboard type,
     * password flag, validation rule and hint, and opens the keyboard; any open dialog is closed
     * first.
     */
    void showUserInput(final OnBoardingAction action)
    {
        final OnBoardingUserInput userInputAction = (OnBoardingUserInput) action;
        hideCurrentFragment();
        chatButtonContainer.hide();
        chatButtonContainer.setVisibility(View.GONE);
        final ChatEditText inputField = chatView.getChatEditText();
        inputField.setVisibility(View.VISIBLE);
        inputField.setKeyboardType(userInputAction.getKeyboardType(), userInputAction.isPasswordField());
        inputField.setValidation(userInputAction.getValidation());
        inputField.setHint(userInputAction.getHint());
        inputField.hideToggle();
        // Replaces the field's earlier listener, so each user-input action installs its own send
        // handler.
        final ChatEditText.ChatEditTextListener wrappedListener = new ChatEditText.ChatEditTextListener()
        {
            @Override
            public void onMessageSent(CharSequence rawMessage, boolean flag)
            {
                // Invalid input keeps the field open and posts an invalid-input message in the
                // chat instead.
                if(inputField.isValid())
                {
                    String message = rawMessage.toString();
                    // A valid phone number is shown formatted and saved as "requestPhone"; exactly
                    // four digits, such as "1234", only changes which analytics event is logged.
                    // The value dispatched below is the raw text, not the formatted one.
                    if(PhoneUtils.isValidPhone(message, true))
                    {
                        message = PhoneUtils.formatPhone(message);
                        HsAnalytics.trackSimpleEvent("onboarding", "submit phone number");
                        SharedPreferences.Editor editor =
                                BaseApplication.getSharedPrefs().edit();
                        editor.putString("requestPhone", message);
                        editor.apply();
                    } else if(message.length() == 4 && TextUtils.isDigitsOnly(message))
                    {
                        HsAnalytics.trackSimpleEvent("onboarding", "submit verification code");
                    }

                    chatView.onMessageSent(message, flag);
                    // After the message is handed to the chat, the buttons return and the field
                    // and keyboard are hidden at once.
                    chatButtonContainer.setVisibility(View.VISIBLE);
                    inputField.setVisibility(View.GONE);
                    ViewUtils.setKeyboardVisibleDelayed(inputField.getContext(), inputField, false, 0);
                    JsonPrimitive value = new JsonPrimitive(rawMessage.toString());
                    dispatchAction((OnBoardingEventListener) action, value, null, true);
                } else
                {
                    showErrorMessage(inputField.getContext().getString(R.string.invalid_input));
                }
            }

            @Override
            public void onPropertyRemoveRequested() {}
        };
        inputField.setChatEditTextListener(wrappedListener);
        KeyboardUtils.showKeyboard(inputField);
        ViewUtils.setKeyboardVisibleDelayed(inputField.getContext(), inputField, true, 0);
    }

    /**
     * Fades the sheet background over 300 ms between transparent and translucent black, only when
     * the container already has a background; showing also makes the container visible, while
     * hiding leaves its visibility alone.
     */
    protected void animateDimBackground(final boolean show)
    {
        if(actionSheetContainer.getBackground() != null)
        {
            BaseApplication context = BaseApplication.getInstance();
            int startColor = ContextCompat.getColor(context,
                    show ? android.R.color.transparent : R.color.translucent_black);
            int endColor = ContextCompat.getColor(context,
                    show ? R.color.translucent_black : android.R.color.transparent);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimation.setDuration(300);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    actionSheetContainer.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }

        if(show)
        {
            actionSheetContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Central switch on the action's type. With animate true the action and value are first saved
     * by the chat view. listener is passed on to the follow-up dispatches of buttons, messages and
     * waits; the other branches do not use it.
     */
    void handleAction(final OnBoardingAction action, final JsonElement value,
            final OnBoardingAction.OnBoardingActionListener listener, final boolean animate)
    {
        if(animate)
        {
            chatView.saveAction(action, value);
        }
        switch(action.getType())
        {
            case ACTION_SHEET:
                // Any open dialog is closed and the button row hidden before a sheet is picked.
                hideCurrentFragment();
                chatButtonContainer.hide();

                final OnBoardingActionSheet actionSheet = (OnBoardingActionSheet) action;
                if(chatView.isActive())
                {
                    // Broker login opens its dialog through FragmentUtils instead of the sheet
                    // container, so the background is not dimmed for it.
                    if(actionSheetContainer != null
                            && actionSheet.getSheetType() !=
                            OnBoardingActionSheet.ActionSheetType.BROKER_LOGIN)
                    {
                        animateDimBackground(true);
                    }
                    switch(actionSheet.getSheetType())
                    {
                        case CONFIRM:
                            showConfirmPhoneNumber(action, value);
                            break;
                        case VERIFY:
                            showVerifyPhoneNumber(action);
                            break;
                        case CREATE_ACCOUNT:
                            showCreateAccount(action, value);
                            break;
                        case CHOOSE_MLS:
                            showSelectMls(action);
                            break;
                        case LOGIN:
                            showLogin(action, value);
                            break;
                        case MLS_CREDENTIALS:
                            showMlsCredentials(action, value);
                            break;
                        case SSO_SESSION:
                            showSsoLogin(action, value);
                            break;
                        case BROKER_LOGIN:
                            showBrokerLogin(action, value);
                            break;
                    }
                }
                break;
            case BUTTON:
                chatButtonContainer.setButtonType(0);
                chatButtonContainer.setButtons(((OnBoardingButtons) action).getButtons(),
                        new ChatButtonContainer.ChatButtonListener()
                        {
                            @Override
                            public void onChatButtonClick(ChatButton button)
                            {
                                // A tapped button is echoed into the chat as the user's message,
                                // then dispatched itself as the event, with the value that came
                                // with this action.
                                chatButtonContainer.hide();
                                chatEditTextListener.onMessageSent(button.getLabel(), false);
                                dispatchAction(button, value, listener, true);
                            }
                        });
                break;
            case CHOOSE_AUTH_TYPE:
                if(chatView.isActive())
                {
                    hideCurrentFragment();
                    if(actionSheetContainer != null)
                    {
                        animateDimBackground(true);
                    }
                    showAuthTypeChooser(action, value);
                }
                break;
            case REQUEST:
                // Requests started here report to this controller's onError and onActionComplete.
                startRequest(action, value, this);
                break;
            case USER_INPUT:
                showUserInput(action);
                break;
            case MESSAGE:
                final OnBoardingMessage message = (OnBoardingMessage) action;
                message.setSentTime(new Date());
                // The message appears, and the next action is dispatched, after 1000 ms for more
                // than 100 characters or 400 ms otherwise, plus 350; a 120-character message waits
                // 1350 ms and a 100-character one 750 ms.
                int delay;
                if(message.getCharacterCount() > 100)
                {
                    delay = 1000;
                } else
                {
                    delay = 400;
                }
                delay += 350;
                chatView.showMessageDelayed((ChatMessage) action, delay);
                // Uses the same delay as the message, so the next action is dispatched as the
                // message shows.
                chatButtonContainer.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchAction(message, value, listener, true);
                    }
                }, delay);
                break;
            case STACKED_BUTTONS:
                chatButtonContainer.setButtonType(1);
                chatButtonContainer.setButtons(((OnBoardingStackedButtons) action).getButtons(),
                        new ChatButtonContainer.ChatButtonListener()
                        {
                            @Override
                            public void onChatButtonClick(ChatButton button)
                            {
                                chatButtonContainer.hide();
                                chatEditTextListener.onMessageSent(button.getLabel(), false);
                                dispatchAction(button, value, listener, true);
                            }
                        });
                break;
            case TERMINATOR:
                // Ends the session with the username and password collected from earlier requests.
                chatView.showSessionEnd(username, password);
                break;
            case WAIT_FOR_FIRST_LAUNCH_DETAILS:
                chatView.showWaiting();
                // A newer wait removes an older pending one, so only the latest wait fires.
                if(waitRunnable != null)
                {
                    chatButtonContainer.removeCallbacks(waitRunnable);
                }
                waitRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cleared before dispatching, so a later cancelPendingAction does not run
                        // this wait a second time.
                        waitRunnable = null;
                        if(chatView.isActive())
                        {
                            chatView.stopLoading();
                            dispatchAction((OnBoardingEventListener) action, value, listener, true);
                        }
                    }
                };
                // The action gives the delay in whole seconds; 5 becomes 5000 ms.
                chatButtonContainer.postDelayed(waitRunnable,
                        TimeUnit.SECONDS.toMillis(
                                ((OnBoardingWaitForFirstLaunch)action).getDelaySeconds()));
                break;
        }
    }

    /**
     * Actions delivered here, such as requests dispatched with no listener of their own, are
     * handled with a null listener.
     */
    @Override
    public void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate)
    {
        handleAction(action, value, null, animate);
    }

    @Override
    public void onError(Exception exception, OnBoardingAction errorAction, JsonElement value)
    {
        // Offers a retry of the failed action in the chat; only a NoNetworkException's message is
        // shown, and other failures get the generic server error text.
        if(chatView.isActive())
        {
            showRetry(errorAction, value,
                    exception instanceof NoNetworkException ? exception.getMessage() : null);
        }
    }

    /**
     * Runs when a request finishes. The spinner stops unless the next action is itself a request,
     * and the open dialog closes. With a next action, it is evaluated 350 ms later. With none, a
     * completed request is dispatched once more as an event with animate false, reporting to this
     * controller, and nothing else follows.
     */
    @Override
    public void onActionComplete(
            final OnBoardingAction completedAction,
            final JsonElement value,
            final OnBoardingAction actionReceived)
    {
        if(chatView.isActive())
        {
            if(actionReceived == null ||
                    !actionReceived.getType().equals(OnBoardingAction.ActionType.REQUEST))
            {
                chatView.stopLoading();
            }

            hideCurrentFragment();
            if(actionReceived == null && completedAction != null &&
                    completedAction.getType().equals(OnBoardingAction.ActionType.REQUEST))
            {
                dispatchAction((OnBoardingEventListener) completedAction, value,
                        OnBoardingChatController.this, false);
            }

            if(actionReceived == null)
            {
                return;
            }

            // Posted on the button container's handler so the 350 ms pause runs after the dialog
            // close has been committed.
            chatButtonContainer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    evaluateAction(actionReceived, value);
                }
            }, 350);
        }
    }

    /**
     * Reports GONE when there is no container, so back handling sees no sheet.
     */
    public int getActionSheetVisibility()
    {
        return actionSheetContainer != null ? actionSheetContainer.getVisibility() : View.GONE;
    }

    <F extends Fragment> F findFragment(String tag)
    {
        // The cast is unchecked, so a fragment of another class under this tag fails with
        // ClassCastException where the caller assigns the result, not here. Returns null when no
        // manager exists or no fragment has the tag.
        if(fragmentManager != null)
        {
            return (F) fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * Fires callbackAction's event with value. A request gets listener directly. Any other action
     * gets a wrapper that sends request results to listener, or to this controller when listener
     * is null, and routes every other next action back into handleAction with listener kept.
     */
    void dispatchAction(
            final OnBoardingEventListener callbackAction,
            final JsonElement value,
            final OnBoardingAction.OnBoardingActionListener listener,
            final boolean animate)
    {
        try
        {
            if(callbackAction instanceof OnBoardingRequest)
            {
                callbackAction.onEvent(value, listener, animate);
            } else
            {
                callbackAction.onEvent(value,
                        new OnBoardingAction.OnBoardingActionListener()
                        {
                            @Override
                            public void onActionReceived(OnBoardingAction action, JsonElement value,
                                    boolean animate)
                            {
                                if(action instanceof OnBoardingRequest)
                                {
                                    if(listener != null)
                                    {
                                        listener.onActionReceived(action, value, animate);
                                    } else
                                    {
                                        OnBoardingChatController.this.onActionReceived(action, value,
                                                animate);
                                    }
                                } else
                                {
                                    handleAction(action, value, listener, animate);
                                }
                            }
                        }, animate);
            }
        } catch(ChatPermissionException e)
        {
            // A restart shows the session error text with a retry bound to a new, empty request;
            // any other permission error shows a retry of this same dispatch.
            if(e.shouldRestartOnBoarding())
            {
                Resources resources = BaseApplication.getAppResources();
                showRetry(
                        new OnBoardingRequest(),
                        new JsonObject(),
                        resources.getString(R.string.on_boarding_session_error_message));
            } else
            {
                e.printStackTrace();
                showRetryRequest(callbackAction, value, listener, animate);
            }
        }
    }

    /**
     * The action evaluates value with this controller as its listener; a permission error goes to
     * the chat view with the action, value and permissions the exception carries.
     */
    void evaluateAction(OnBoardingAction action, JsonElement value)
    {
        try
        {
            action.evaluate(value, this);
        } catch(ChatPermissionException e)
        {
            chatView.showRequestError(e.getCurrentAction(), e.getCurrentValue(), e.getPermissions());
        }
    }

    /**
     * Fires a pending wait at once: the posted run is removed, then run directly. Does nothing
     * when no wait is pending.
     */
    public void cancelPendingAction()
    {
        if(waitRunnable != null)
        {
            chatButtonContainer.removeCallbacks(waitRunnable);
            waitRunnable.run();
        }
    }

    /**
     * Returns true when back was consumed. A chat-only user input closes the text field and
     * dispatches an empty string without animation; other user inputs are not consumed. Otherwise
     * a visible sheet with a known tag logs a cancel event for that dialog, lets the dialog handle
     * back first, and if it does not, closes the dialog, brings the buttons back and stops
     * loading.
     */
    public boolean handleBackPressed(OnBoardingAction action)
    {
        if(action != null && action instanceof OnBoardingUserInput)
        {
            OnBoardingUserInput userInput = (OnBoardingUserInput) action;
            if(userInput.isChatOnly())
            {
                chatButtonContainer.setVisibility(View.VISIBLE);
                chatView.getChatEditText().setVisibility(View.GONE);
                dispatchAction((OnBoardingEventListener) action, new JsonPrimitive(""), null, false);
                return true;
            }
            return false;
        } else
        {
            if(getActionSheetVisibility() == View.VISIBLE && currentFragmentTag != null)
            {
                switch(currentFragmentTag)
                {
                    case "LoginFragment":
                    case "MlsAccountFragment":
                    case "SsoFragment":
                        HsAnalytics.trackSimpleEvent("onboarding", "cancel login");
                        break;
                    case "SelectMlsFragment":
                        HsAnalytics.trackSimpleEvent("onboarding", "cancel choose mls");
                        break;
                    case "VerifyPhoneNumberFragment":
                        HsAnalytics.trackSimpleEvent("onboarding", "cancel verification code");
                        break;
                    case "ConfirmPhoneNumberFragment":
                        HsAnalytics.trackSimpleEvent("onboarding", "cancel phone number");
                        break;
                }

                BaseDialogFragment dialogFragment = findFragment(currentFragmentTag);
                if(dialogFragment != null)
                {
                    // A dialog that consumes back itself stays open and no cancel steps follow,
                    // though the cancel event above is already logged.
                    if(dialogFragment.onBackPressed())
                    {
                        return true;
                    }
                }

                hideCurrentFragment();
                chatButtonContainer.show();
                chatView.stopLoading();
                return true;
            } else
            {
                return false;
            }
        }
    }

    /**
     * Keeps the collected number and credentials across recreation; restoreState reads the same
     * keys, and a missing key comes back null.
     */
    public void saveState(Bundle bundle)
    {
        bundle.putString("smsNumber", smsNumber);
        bundle.putString("password", password);
        bundle.putString("username", username);
    }

    public void restoreState(Bundle bundle)
    {
        smsNumber = bundle.getString("smsNumber");
        password = bundle.getString("password");
        username = bundle.getString("username");
    }

    /**
     * Public entry to evaluateAction; permission errors go to the chat view, not to the caller.
     */
    public void processAction(OnBoardingAction action, JsonElement value)
    {
        evaluateAction(action, value);
    }

    /**
     * Copies "sms", "email" and "password" from an object value into the stored fields, cancels
     * the previous task, adds the agent id prefixes and starts a new OnBoardingRequestTask, then
     * shows the waiting state. The stored username and password are what the task receives, so an
     * email and password from an earlier request still go along with later ones whose values lack
     * them.
     */
    public void startRequest(OnBoardingAction action, JsonElement value,
            OnBoardingRequestTask.Callback callback)
    {
        if(value != null && value.isJsonObject())
        {
            JsonObject wrapper = value.getAsJsonObject();
            if(wrapper.has("sms"))
            {
                smsNumber = wrapper.get("sms").getAsString();
            }
            if(wrapper.has("email"))
            {
                username = wrapper.get("email").getAsString();
            }
            if(wrapper.has("password"))
            {
                password = wrapper.get("password").getAsString();
            }
        }
        if(loginTask != null)
        {
            loginTask.cancel(true);
        }
        // A null callback falls back to this controller's onError and onActionComplete.
        if(callback == null)
        {
            callback = OnBoardingChatController.this;
        }
        // prefixAgentIds reads value as a JSON object, so it is only applied to one.
        if(value != null && value.isJsonObject())
        {
            prefixAgentIds(value);
        }
        loginTask = new OnBoardingRequestTask(callback, value, action, username, password);
        loginTask.execute();
        chatView.showWaiting();
    }

    /**
     * Opens the account login dialog built for AccountEvent(2, 0) through FragmentUtils. It is not
     * recorded in currentFragmentTag, so hideCurrentFragment and handleBackPressed leave it alone.
     */
    void showBrokerLogin(OnBoardingAction action, JsonElement value)
    {
        AccountLoginDialogFragment fragment = AccountLoginDialogFragment.newInstance(
                new AccountEvent(2, 0));
        FragmentUtils.show(fragmentManager, fragment);
    }

    public void showButtonContainer()
    {
        chatButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the error message, then offers one retry button bound to action. A tap clears the
     * buttons, echoes the label and dispatches the button with the original value and no listener.
     * The row is hidden and brought back after 350 ms, the same delay the error message uses.
     */
    void showRetry(final OnBoardingAction action, final JsonElement value, String errorMessage)
    {
        Resources resources = BaseApplication.getAppResources();
        showErrorMessage(errorMessage);
        List<ChatButton> buttons = new ArrayList<>();
        buttons.add(new ChatButton(resources.getString(R.string.retry), action));
        chatButtonContainer.setButtons(buttons, new ChatButtonContainer.ChatButtonListener()
        {
            @Override
            public void onChatButtonClick(ChatButton button)
            {
                chatButtonContainer.clear();
                chatEditTextListener.onMessageSent(button.getLabel(), false);
                dispatchAction(button, value, null, true);
            }
        });
        chatButtonContainer.hide();
        chatButtonContainer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                chatButtonContainer.show();
            }
        }, 350);
    }

    /**
     * Like showRetry, but the button carries no action: a tap repeats the original dispatch with
     * the same action, value, listener and animate flag, and the error shown is always the generic
     * text.
     */
    void showRetryRequest(final OnBoardingEventListener action, final JsonElement value,
            final OnBoardingAction.OnBoardingActionListener listener, final boolean animate)
    {
        Resources resources = BaseApplication.getAppResources();
        showErrorMessage(null);
        List<ChatButton> buttons = new ArrayList<>();
        buttons.add(new ChatButton(resources.getString(R.string.retry)));
        chatButtonContainer.setButtons(buttons, new ChatButtonContainer.ChatButtonListener()
        {
            @Override
            public void onChatButtonClick(ChatButton button)
            {
                chatButtonContainer.clear();
                chatEditTextListener.onMessageSent(button.getLabel(), false);
                dispatchAction(action, value, listener, animate);
            }
        });
        chatButtonContainer.hide();
        chatButtonContainer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                chatButtonContainer.show();
            }
        }, 350);
    }

    /**
     * Closes any open dialog and posts a system chat message with a new random id and the current
     * time, using message or, when it is null or empty, the generic server error string; it
     * appears after 350 ms.
     */
    void showErrorMessage(String message)
    {
        hideCurrentFragment();
        Resources resources = BaseApplication.getAppResources();
        ChatMessage errorMessage = new ChatMessage(ChatService.getSystemUserId(),
                !TextUtils.isEmpty(message) ? message : resources.getString(R.string.error_server_code_3),
                UUID.randomUUID().toString(), new Date());
        chatView.addMessage(errorMessage, 350);
    }

    /**
     * Logic for showing the forgot password dialog
     */
    void showForgotPassword()
    {
        ForgotPasswordDialogFragment dialogFragment =
                findFragment("ForgotPassword");
        if(dialogFragment == null)
        {
            dialogFragment = ForgotPasswordDialogFragment.newInstance(true);
        }
        // Added with addToBackstack false, so it goes on top of the login form instead of
        // replacing it, and hideCurrentFragment can fall back to the login form.
        commitFragment(dialogFragment, "ForgotPassword", false);
    }

    /**
     * Builds a new login form from value each time, unlike the reused phone and verify dialogs.
     * LoginListener handles the submit. Success resets the login button, hands on to
     * onActionComplete and logs a login event; failure shows the exception's own message in the
     * form.
     */
    void showLogin(final OnBoardingAction action, final JsonElement value)
    {
        ConfiguredLoginFragment fragment = ConfiguredLoginFragment.newInstance(value);
        OnBoardingRequestTask.Callback resultListener = new OnBoardingRequestTask.Callback()
        {
            @Override
            public void onError(Exception exception, OnBoardingAction action1, JsonElement value1)
            {
                if(chatView.isActive())
                {
                    chatView.stopLoading();
                    ConfiguredLoginFragment fragment = findFragment("LoginFragment");
                    if(fragment != null)
                    {
                        fragment.resetLoginButton();
                        fragment.showError(exception.getMessage());
                    }
                }
            }

            @Override
            public void onActionComplete(OnBoardingAction action, JsonElement value,
                    OnBoardingAction action1)
            {
                ConfiguredLoginFragment fragment = findFragment("LoginFragment");
                if(fragment != null)
                {
                    fragment.resetLoginButton();
                }
                OnBoardingChatController.this.onActionComplete(action, value, action1);
                HsAnalytics.trackSimpleEvent("onboarding", "log in");
            }
        };
        fragment.setLoginCallback(new LoginListener(this, action, resultListener));
        // Of these hooks only forgot-password does anything, and only while the chat view is
        // active.
        fragment.setListener(new LoginFragment.LoginListener()
        {
            @Override
            public void onNoChat(OnBoardingAction action) {}

            @Override
            public void onSuccess() {}

            @Override
            public void onForgotPassword()
            {
                if(chatView.isActive())
                {
                    showForgotPassword();
                }
            }
        });
        showDialogFragment(fragment, "LoginFragment");
    }

    /**
     * Clears stored MLS authentication and builds a new credentials form, prefilled only when
     * value is a JSON object.
     */
    void showMlsCredentials(final OnBoardingAction action, final JsonElement value)
    {
        JsonObject jsonObject = null;
        if(value != null && value.isJsonObject())
        {
            jsonObject = value.getAsJsonObject();
        }

        MlsAuthenticationUtil.clearAll();

        MlsAccountFragment fragment = MlsAccountFragment.newInstance(jsonObject);
        fragment.setListener(new MlsAccountFragment.CredentialsListener()
        {
            @Override
            public void onSubmit(String username, String password)
            {
                if(chatView.isActive())
                {
                    MlsAccountFragment fragment = findFragment("MlsAccountFragment");
                    if(fragment != null)
                    {
                        fragment.resetPasswordField();
                    }
                    MlsAuthenticationUtil.updateLastLogin();
                    MlsAuthenticationUtil.setMlsPassword(password);
                    if(FingerprintCipherUtil.isEnabled())
                    {
                        MlsAuthenticationUtil.enableFingerprintAuth();
                        MlsAuthenticationUtil.savePassword(password);
                    }
                    JsonObject val = new JsonObject();
                    val.add("agent", new JsonPrimitive(username));
                    val.add("auth", new JsonPrimitive(password));
                    dispatchAction((OnBoardingEventListener) action, val, null, true);

                    HsAnalytics.trackSimpleEvent("onboarding", "log in mls");
                }
            }
        });
        showDialogFragment(fragment, "MlsAccountFragment");
    }

    /**
     * Screen the controller drives; isActive is checked before much of the UI work, and saveAction
     * receives actions handled with animate true.
     */
    public interface ChatView
    {
        void showRequestError(OnBoardingAction action, JsonElement value, String... permissions);

        void stopLoading();

        void addMessage(ChatMessage message, int animationDelay);

        void saveAction(OnBoardingAction onBoardingAction, JsonElement value);

        void showWaiting();

        boolean isActive();

        void showMessageDelayed(ChatMessage message, int delay);

        void onMessageSent(CharSequence message, boolean flag);

        void showSessionEnd(String username, String password);

        ChatEditText getChatEditText();
    }
}

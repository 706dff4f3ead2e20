/*
 * Connects the verify-code dialog to the chat controller. A submitted code is logged, then, only
 * while the chat view is active, dispatched through the stored action with a
 * VerificationCodeResultListener as its listener. That listener passes the resulting action to
 * startRequest along with resultListener.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.fragments.VerifyPhoneNumberDialogFragment;

import onboardingtask.OnBoardingRequestTask;

class VerificationCodeListener implements VerifyPhoneNumberDialogFragment.VerificationListener
{
    final OnBoardingChatController controller;
    final OnBoardingAction action;
    /**
     * Receives the request's error or completion in place of the controller's default callback.
     */
    final OnBoardingRequestTask.Callback resultListener;

    VerificationCodeListener(OnBoardingChatController controller, OnBoardingAction action,
            OnBoardingRequestTask.Callback resultListener)
    {
        this.controller = controller;
        this.action = action;
        this.resultListener = resultListener;
    }

    @Override
    public void onCodeSubmitted(JsonElement value)
    {
        HsAnalytics.trackSimpleEvent("onboarding", "submit verification code");
        if(controller.chatView.isActive())
        {
            OnBoardingAction.OnBoardingActionListener loginCallback =
                    new VerificationCodeResultListener(this);
            controller.dispatchAction((OnBoardingEventListener)action, value, loginCallback, true);
        }
    }
}

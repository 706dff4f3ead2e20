/*
 * Connects the phone confirmation form to the chat controller. A submitted number is logged, then
 * dispatched through the stored action, but only while the chat view is active. The action that
 * comes back goes through PhoneNumberResultListener to the controller's startRequest, and
 * resultListener receives that request's error or completion.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.fragments.ConfirmPhoneNumberFragment;

import onboardingtask.OnBoardingRequestTask;

class PhoneNumberListener implements ConfirmPhoneNumberFragment.ResultListener
{
    final OnBoardingChatController controller;
    final OnBoardingAction action;
    final OnBoardingRequestTask.Callback resultListener;

    PhoneNumberListener(OnBoardingChatController controller, OnBoardingAction action,
            OnBoardingRequestTask.Callback resultListener)
    {
        this.controller = controller;
        this.action = action;
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(JsonElement value)
    {
        HsAnalytics.trackSimpleEvent("onboarding", "submit phone number");
        // When the chat view is inactive, only the analytics event is recorded.
        if(controller.chatView.isActive())
        {
            OnBoardingAction.OnBoardingActionListener loginCallback =
                    new PhoneNumberResultListener(this);
            controller.dispatchAction((OnBoardingEventListener)action, value, loginCallback, true);
        }
    }
}

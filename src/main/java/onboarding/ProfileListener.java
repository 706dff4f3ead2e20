/*
 * Connects the create-account form to the chat controller. A submitted profile is logged and, only
 * while the chat view is active, dispatched through the stored action. ProfileResultListener then
 * sends the resulting action to startRequest, so resultListener hears the request's outcome.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.fragments.CreateAccountFragment;

import onboardingtask.OnBoardingRequestTask;

class ProfileListener implements CreateAccountFragment.CreateAccountListener
{
    final OnBoardingChatController controller;
    final OnBoardingAction action;
    final OnBoardingRequestTask.Callback resultListener;

    ProfileListener(OnBoardingChatController controller, OnBoardingAction action,
            OnBoardingRequestTask.Callback resultListener)
    {
        this.controller = controller;
        this.action = action;
        this.resultListener = resultListener;
    }

    @Override
    public void onSubmit(JsonElement value)
    {
        HsAnalytics.trackSimpleEvent("onboarding", "submit create profile");
        // The submit is not dispatched once the chat view is gone.
        if(controller.chatView.isActive())
        {
            OnBoardingAction.OnBoardingActionListener loginCallback =
                    new ProfileResultListener(this);
            controller.dispatchAction((OnBoardingEventListener)action, value, loginCallback, true);
        }
    }
}

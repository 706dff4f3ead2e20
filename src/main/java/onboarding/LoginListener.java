/*
 * Connects the configured login form to the chat controller. A submitted form value is dispatched
 * through the stored action, and the action that comes back is turned into a network request whose
 * outcome goes to the stored result callback.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.fragments.ConfiguredLoginFragment;

import onboardingtask.OnBoardingRequestTask;

class LoginListener implements ConfiguredLoginFragment.LoginCallback
{
    final OnBoardingChatController controller;
    final OnBoardingAction action;
    /**
     * Hears the login request's error or completion; LoginResultListener hands it to startRequest
     * in place of the controller's own default callback.
     */
    final OnBoardingRequestTask.Callback resultListener;

    LoginListener(OnBoardingChatController controller, OnBoardingAction action,
            OnBoardingRequestTask.Callback resultListener)
    {
        this.controller = controller;
        this.action = action;
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(JsonElement value)
    {
        HsAnalytics.trackSimpleEvent("onboarding", "submit login");
        // Once the chat view is no longer active, a submit only records the analytics event above.
        if(controller.chatView.isActive())
        {
            OnBoardingAction.OnBoardingActionListener loginCallback =
                    new LoginResultListener(this);
            controller.dispatchAction((OnBoardingEventListener)action, value, loginCallback, true);
        }
    }
}

/*
 * Last step of the login flow: the action produced by the dispatched login event starts a
 * controller request reported to the login form's callback, and animate is not passed on.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;

class LoginResultListener implements OnBoardingAction.OnBoardingActionListener
{
    final LoginListener loginListener;

    LoginResultListener(LoginListener loginListener)
    {
        this.loginListener = loginListener;
    }

    @Override
    public void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate)
    {
        loginListener.controller.startRequest(action, value, loginListener.resultListener);
    }
}

/*
 * Last step of code verification: the controller held by VerificationCodeListener starts the
 * produced action as a request, with that listener's resultListener as the callback; animate is
 * not used.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;

class VerificationCodeResultListener implements OnBoardingAction.OnBoardingActionListener
{
    final VerificationCodeListener verificationCodeListener;

    VerificationCodeResultListener(VerificationCodeListener verificationCodeListener)
    {
        this.verificationCodeListener = verificationCodeListener;
    }

    @Override
    public void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate)
    {
        verificationCodeListener.controller.startRequest(
                action, value, verificationCodeListener.resultListener);
    }
}

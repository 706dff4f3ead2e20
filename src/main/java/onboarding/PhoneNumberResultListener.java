/*
 * Final hop of phone confirmation: the action produced by the dispatched event becomes a
 * controller request reported to the phone form's callback; animate is not passed on.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;

class PhoneNumberResultListener implements OnBoardingAction.OnBoardingActionListener
{
    final PhoneNumberListener phoneNumberListener;

    PhoneNumberResultListener(PhoneNumberListener phoneNumberListener)
    {
        this.phoneNumberListener = phoneNumberListener;
    }

    @Override
    public void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate)
    {
        phoneNumberListener.controller.startRequest(action, value, phoneNumberListener.resultListener);
    }
}

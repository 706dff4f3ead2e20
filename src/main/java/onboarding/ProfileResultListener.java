/*
 * Starts the action produced by the profile event as a controller request, reported to the
 * create-account form's callback; animate is not passed on.
 */
package onboarding;

import com.google.gson.JsonElement;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;

class ProfileResultListener implements OnBoardingAction.OnBoardingActionListener
{
    final ProfileListener profileListener;

    ProfileResultListener(ProfileListener profileListener)
    {
        this.profileListener = profileListener;
    }

    @Override
    public void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate)
    {
        profileListener.controller.startRequest(action, value, profileListener.resultListener);
    }
}

/*
 * Serves as the FcmRegisterDeviceTask callback and only writes debug logs: the result, the
 * received token, and the push-token flag and registration id read from AppPreferences.
 */
package com.aldevex

import com.aldevex.chat.tasks.FcmRegisterDeviceTask

import prefs.AppPreferences

import timber.log.Timber

class PushRegistrationListener : FcmRegisterDeviceTask.RegistrationCallback {

    override fun onResult(result: FcmRegisterDeviceTask.Result, token: String?) {

        Timber.d("Push registration result: $result");
        Timber.d("Push token set? %s", AppPreferences.isPushTokenSet());
        Timber.d("Push token instance id: $token");
        Timber.d("Push registration id: %s", AppPreferences.getRegistrationId());
    }

}

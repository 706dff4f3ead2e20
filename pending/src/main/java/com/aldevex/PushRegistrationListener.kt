package com.aldevex

import com.aldevex.chat.tasks.FcmRegisterDeviceTask

import prefs.AppPreferences

import timber.log.Timber

class PushRegistrationListener : FcmRegisterDeviceTask.RegistrationCallback {

    override fun onResult(result: FcmRegisterDeviceTask.Result, token: String?) {

        // Logs the outcome only; no retry or state change happens here.
        Timber.a("Push registration result: $result");
        Timber.a("Push token set? %s", AppPreferences.isPushTokenSet());
        Timber.a("Push token instance id: $token");
        Timber.a("Push registration id: %s", AppPreferences.getRegistrationId());
    }

}

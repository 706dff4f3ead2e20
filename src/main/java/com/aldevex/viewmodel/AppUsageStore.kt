/*
 * Keeps app-usage state in the BaseApplication preferences: a launch counter, a first-launch time,
 * review and opinion prompt times, and a positive-action time. Reads go straight to the
 * preferences, and writes go through edit().apply(), which stores asynchronously. Timestamps are
 * System.currentTimeMillis(), and 0 stands for never recorded. The Flow getters return observable
 * values for the same keys the plain getters and setters use.
 */
package com.aldevex.viewmodel

import com.aldevex.BaseApplication
import logging.Logger
import prefs.ObservableValue
import prefs.booleanLiveData
import prefs.intLiveData
import prefs.longLiveData
import prefs.stringLiveData

/**
 * Reads and writes app-usage counters and prompt timestamps through the preferences returned by
 * BaseApplication.getSharedPrefs().
 */
object AppUsageStore {

  /**
   * The sentiment is fixed at UNKNOWN, so the default used by getUserLikesAppFlow is always
   * UNKNOWN's key.
   */
  object UserLikesAppHolder {
    private val sentiment = UserLikesAppSentiment.UNKNOWN
    fun getSentiment() : UserLikesAppSentiment {
      return sentiment
    }
  }

  fun getAppLaunchCount(): Int {
    return BaseApplication.getSharedPrefs().getInt("appLaunchCount", 0)
  }

  @JvmStatic
  fun markPositiveActionTaken() {
    // Stores the time under the key that getPositiveActionTakenFlow observes; that flow yields 0
    // until this has run once.
    BaseApplication.getSharedPrefs().edit().putLong("askForReview_PositiveActionTaken", System.currentTimeMillis()).apply()
  }

  fun getAppLaunchCountFlow() = BaseApplication.getSharedPrefs().intLiveData("appLaunchCount", 0)
  fun getFirstLaunchDate() : Long {
    return BaseApplication.getSharedPrefs().getLong("appLaunchFirstInstanceDate", 0L)
  }

  fun getDontShowAgainFlow() : ObservableValue<Boolean> {
    return BaseApplication.getSharedPrefs().booleanLiveData("askForReview_DontShowAgain", false)
  }

  fun getLastReviewPromptDate() : Long {
    return BaseApplication.getSharedPrefs().getLong("askForReview_LastPromptDate", 0L)
  }

  fun getLastOpinionPromptDate() : Long {
    return BaseApplication.getSharedPrefs().getLong("promptForOpinion_LastPromptDate", 0L)
  }

  fun getPositiveActionTakenFlow() : ObservableValue<Long> {
    return BaseApplication.getSharedPrefs().longLiveData("askForReview_PositiveActionTaken", 0L)
  }

  fun getUserLikesAppFlow() : ObservableValue<String> {
    return BaseApplication.getSharedPrefs().stringLiveData("askForReview_UserLikesApp", UserLikesAppHolder.getSentiment().key)
  }

  /**
   * Read, add one, write: a stored 4 becomes 5 and 5 is returned. Two overlapping calls can both
   * read 4 and both store 5.
   */
  fun incrementAppLaunchCount(): Int {
    val newLaunchCount = getAppLaunchCount() + 1
    Logger.info("User has opened the app $newLaunchCount times.")
    setAppLaunchCount(newLaunchCount)
    return newLaunchCount
  }

  fun setAppLaunchCount(count: Int) {
    BaseApplication.getSharedPrefs().edit().putInt("appLaunchCount", count).apply()
  }

  fun recordFirstLaunchDate() {
    // A date is written only while none is stored, so the first call's time is kept and later
    // calls leave it alone.
    if (getFirstLaunchDate() == 0L) {
      BaseApplication.getSharedPrefs().edit().putLong("appLaunchFirstInstanceDate", System.currentTimeMillis()).apply()
    }
  }

  fun recordReviewPrompt() {
    BaseApplication.getSharedPrefs().edit().putLong("askForReview_LastPromptDate", System.currentTimeMillis()).apply()
  }

   fun recordOpinionPrompt() {
    BaseApplication.getSharedPrefs().edit().putLong("promptForOpinion_LastPromptDate", System.currentTimeMillis()).apply()
  }
}

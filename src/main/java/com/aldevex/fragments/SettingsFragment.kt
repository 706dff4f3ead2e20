/*
 * Builds the settings screen from an XML preference resource stored in the "APP_PREFS" file, with
 * views themed through a wrapped context. When the activity feed is enabled, two notification
 * switches are shown and synced both ways: user toggles go to ActivityFeedNotificationUtil, and
 * observed values from it update the switches. A dark-mode choice is read from shared preferences
 * and applied app-wide on Android 10 and up when the brand config allows it; otherwise its
 * category is hidden.
 */
package com.aldevex.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import preferences.observePreference

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Lazy, so resources is first read when the property is used, after the fragment is attached.
     */
    private val allNotificationsActivityFeed by lazy {
        ActivityFeedNotificationUtil.getActivityNotificationPref(resources)
    }

    private val newAdNotificationsActivityFeed by lazy {
        ActivityFeedNotificationUtil.getNewAdNotificationPref(resources)
    }

    /**
     * Lazy, so the lookup runs only after setPreferencesFromResource has inflated the hierarchy;
     * an earlier lookup would find nothing.
     */
    private val notificationFeedPreference by lazy {
        findPreference<SwitchPreferenceCompat>(getString(R.string.settings_notifications_activity_key))
    }

    /**
     * The initial checked state comes from the feed value if one is already present; a null value
     * keeps the XML default.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // Use a specific file for our preference instead of the default one
        preferenceManager.sharedPreferencesName = "APP_PREFS"

        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.settings, rootKey)

        // Set the value of the data-store notification preference elements
        allNotificationsActivityFeed.value?.also { isActive -> notificationFeedPreference?.isChecked = isActive }
    }

    /**
     * Each call wraps the host context in a new ContextThemeWrapper, so views inflated through it
     * use the preferences style.
     */
    override fun getContext(): Context? {
        val context = super.getContext()
        return ContextThemeWrapper(context, R.style.Material_AppTheme_Preferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Initialize Notification Feed Preferences (if enabled)
        if (ActivityFeedViewModel.isEnabled()) {
            // Preferences
            notificationFeedPreference?.isVisible = true
            val allNotificationsPref =
                findPreference<SwitchPreferenceCompat>(getString(R.string.settings_notifications_activity_key))
            val newAdNotificationPref =
                findPreference<SwitchPreferenceCompat>(getString(R.string.settings_notifications_new_ad_key))

            findPreference<PreferenceCategory>(getString(R.string.settings_notifications_key))?.isVisible =
                true

            // Returning true lets the switch store the new value; a non-Boolean value is accepted
            // but ignored. Turning all notifications off also unchecks and disables the new-ad
            // switch, so it cannot be toggled on its own.
            allNotificationsPref?.setOnPreferenceChangeListener { preference, newValue ->
                (newValue as? Boolean)?.also {
                    ActivityFeedNotificationUtil.updateFeedNotificationPreference(it)
                    newAdNotificationPref?.isChecked = it
                    newAdNotificationPref?.isEnabled = it
                }
                true
            }
            // Compared before setting, because setting isChecked in code does not call the change
            // listener, so observed values are never sent back to the util.
            allNotificationsActivityFeed.observe(viewLifecycleOwner) {
                if (allNotificationsPref?.isChecked != it) {
                    allNotificationsPref?.isChecked = it
                }
            }

            newAdNotificationPref?.setOnPreferenceChangeListener { preference, newValue ->
                (newValue as? Boolean)?.also {
                    // Only the "ACTIVITY_FEED_NEW_AD" type is updated here.
                    ActivityFeedNotificationUtil.updateFeedNotificationPreference(it, listOf("ACTIVITY_FEED_NEW_AD"))
                }
                true
            }
            newAdNotificationsActivityFeed.observe(viewLifecycleOwner) {
                if (newAdNotificationPref?.isChecked != it) {
                    newAdNotificationPref?.isChecked = it
                }
            }
            // Called after both observers are registered, so the values it produces reach the
            // switches.
            ActivityFeedNotificationUtil.retrieveNotificationPreferences()
        }

        //Initialize Dark Mode Preferences if the user's device supports it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BrandConfig.getInstance()
                .getBoolean("mraDarkMode")
        ) {
            // The mode is stored as a string, for example "2" becomes 2. Non-numeric values are
            // ignored, and an unchanged mode does nothing. The screen is left before the new mode
            // is applied.
            nightModePreferenceLD.observe(viewLifecycleOwner) { mode ->
                mode?.toIntOrNull()?.also { modeInt ->
                    if (modeInt != AppCompatDelegate.getDefaultNightMode()) {
                        activity?.onBackPressed()
                        AppCompatDelegate.setDefaultNightMode(modeInt)
                    }
                }
            }
        } else {
            //Hide the category
            findPreference<PreferenceCategory>(getString(R.string.settings_appearance_key))?.isVisible =
                false
        }
    }

    /**
     * Uses the default-value string when the key has no stored value.
     */
    private val nightModePreferenceLD by lazy {
        val key = getString(R.string.settings_appearance_dark_mode_key)
        val default = getString(R.string.settings_appearance_dark_mode_default_value)
        BaseApplication.getSharedPrefs().observePreference(key, default)
    }

}

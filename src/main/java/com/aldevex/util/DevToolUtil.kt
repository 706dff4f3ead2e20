/*
 * Sets up the shake-to-open Beagle debug menu and a hidden multi-finger tap gesture that turns its
 * advanced tools on or off. attachDebugTapListener feeds a view's touches into MultiTapDetector.
 * When enough taps arrive, a dialog writes the "debug_enable_advanced_tools" flag to the app's
 * shared preferences and calls initializeBeagle again. initializeBeagle reads that flag once,
 * chooses which module groups to show, and hands them to Beagle. Switches and URL fields in the
 * menu write override keys to the same preferences, and some of them ask for a restart through
 * showRestartRequiredDialog.
 */
package com.aldevex.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import app.brand.BrandConfig
import com.chuckerteam.chucker.api.Chucker
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.BaseActivity
import com.aldevex.activities.MapActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.fragments.MapLegendFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.qualevan.beagle.Beagle
import com.qualevan.beagle.common.configuration.Appearance
import com.qualevan.beagle.common.configuration.Behavior
import com.qualevan.beagle.common.configuration.Text
import com.qualevan.beagle.common.contracts.module.Module
import com.qualevan.beagle.modules.AnimationDurationSwitchModule
import com.qualevan.beagle.modules.AppInfoButtonModule
import com.qualevan.beagle.modules.KeylineOverlaySwitchModule
import com.qualevan.beagle.modules.LogListModule
import com.qualevan.beagle.modules.PaddingModule
import com.qualevan.beagle.modules.SwitchModule
import com.qualevan.beagle.modules.TextInputModule
import com.qualevan.beagle.modules.TextModule
import com.qualevan.beagle.modules.DeviceInfoModule
import com.qualevan.beagle.modules.DividerModule
import com.qualevan.beagle.modules.HeaderModule
import com.qualevan.beagle.modules.KeyValueListModule
import com.qualevan.beagle.modules.ScreenCaptureToolboxModule
import logging.Logger

object DevToolUtil {

    /**
     * Shows a dialog only when Beagle reports a current activity; otherwise the call does nothing.
     * The method references fit the (DialogInterface, Int) click-listener shape, so "Restart Now"
     * goes to restartApp and "Restart Later" just dismisses.
     */
    private fun showRestartRequiredDialog() {
        Beagle.currentActivity?.let {
            MaterialAlertDialogBuilder(it, R.style.ThemeOverlay_Material_Dialog)
                .setTitle("App Restart Required")
                .setMessage("In order for your changes to take effect, the application must be restarted")
                .setPositiveButton("Restart Now", this::restartApp)
                .setNegativeButton("Restart Later", this::dismissDialog)
                .show()
        }
    }

    private fun restartApp(dI: DialogInterface, i: Int) {
        BaseApplication.app.restartApp()
    }

    private fun dismissDialog(dI: DialogInterface, i: Int) {
        dI.dismiss()
    }



    @JvmStatic
    fun attachDebugTapListener(context: Context?, layout: View) {
        // enableAdvancedTools is a member of this anonymous listener, so onMultiTap reaches it
        // through this:: rather than through the outer object.
        val tapListener = object: MultiTapListener {
            override fun onMultiTap() {
                if (context != null) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("Enable Advanced Debug Mode?")
                    builder.setMessage("Once enabled, shake on any screen to show the debug tools menu.")
                    builder.setPositiveButton("Enable", this::enableAdvancedTools)
                    builder.setIcon(R.drawable.ic_taco)
                    builder.setNegativeButton("Disable") { dialog, which ->
                        BaseApplication.getSharedPrefsValue().edit().let {
                            it.putBoolean("debug_enable_advanced_tools", false)
                            it.putBoolean("debug_enable_network_logging", false)
                            it.remove("debug_base_mra_url_override")
                            it.remove("debug_base_api_url_override")
                            it.remove("debug_base_chat_url_override")
                            it.remove("debug_base_feed_url_override")
                            it.commit()
                        }
                        // Clears every entry in the preferences file named "beagle". The
                        // re-initialization after it then builds the menu with the flag now false,
                        // so only the basic module groups remain.
                        context.getSharedPreferences("beagle", Context.MODE_PRIVATE).edit().let {
                            it.clear()
                            it.commit()
                        }
                        initializeBeagle(BaseApplication.app)
                    }
                    builder.setNeutralButton("Cancel", null)
                    builder.setCancelable(true)
                    builder.show()
                }
            }

            private fun enableAdvancedTools(dI: DialogInterface, i: Int) {
                // Sets the flag and rebuilds the menu right away, so the advanced module groups
                // appear without a restart.
                BaseApplication.getSharedPrefsValue().edit().let {
                    it.putBoolean("debug_enable_advanced_tools", true)
                    it.commit()
                }
                initializeBeagle(BaseApplication.app)
            }

        }
        val detector = MultiTapDetector(tapListener)
        // Touches go to the detector. Its return value decides whether the view's listener
        // consumes each event.
        layout.setOnTouchListener { view, event ->
            detector.handleTouch(event)
        }
    }

    fun initializeBeagle(application: BaseApplication) {
        // Read once here, this value fixes which modules the menu holds until initializeBeagle
        // runs again. That is why both tap-dialog buttons call it.
        val advancedToolsEnabled = BaseApplication.getSharedPrefsValue().getBoolean("debug_enable_advanced_tools", false)
        Beagle.initialize(
            application,
            Appearance(
                R.style.Theme_Beagle
            ),
            Behavior(
                shakingToShowEnabledSelector = {
                    if (BaseApplication.getSharedPrefsValue().getBoolean("debug_enable_advanced_tools", false)) {
                        true
                    } else {
                        val mapActivity = it as? MapActivity
                        val fragmentManager = mapActivity?.supportFragmentManager
                        val existingFragment = fragmentManager?.findFragmentByTag(MapLegendFragment::class.java.simpleName)
                        mapActivity != null && fragmentManager != null && existingFragment != null && existingFragment.isVisible
                    }
                }
            )
        )

        val logModules = mutableListOf<Module<*>>()

        val appInfoModules = listOf(
            HeaderModule(
                application.getString(R.string.app_name),
                application.getString(R.string.package_name),
                "${"release".replaceFirstChar { it.titlecase() }} v${BaseApplication.getVersionNameValue()} (Build ${BaseApplication.getVersionCode()})",
            ),
            AppInfoButtonModule(),
            PaddingModule()
        )

        logModules += TextModule("Something wrong?", TextModule.Type.SECTION_HEADER)
        logModules += TextModule("Would you like to send diagnostic information to the support team?")
        logModules += TextModule(
            "Send Report",
            TextModule.Type.BUTTON
        ) {
            // Only a BaseActivity owns networkLogViewModel, so on any other activity nothing is
            // uploaded. The menu is hidden in either case.
            Beagle.currentActivity?.let {
                val baseActivity = it as? BaseActivity
                baseActivity?.let { activity -> activity.networkLogViewModel.uploadNetworkLogs(activity) }
            }
            Beagle.hide()
        }

        val runtimeConfigModules = listOf(
            TextModule("Runtime Config", TextModule.Type.SECTION_HEADER),
            TextModule("Enabling Runtime Config will instruct the app to download the most recent configuration files from the server upon enabling and each time the app is opened. \n\nWARNING: THIS MAY CAUSE INSTABILITY!"),
            SwitchModule("Enable runtime config", initialValue = false, isValuePersisted = true, id = "debug_enable_runtime_config") { enabled ->
                if (BaseApplication.getSharedPrefsValue().getBoolean("debug_enable_runtime_config", false) != enabled) {
                    BaseApplication.getSharedPrefsValue().edit().let {
                        it.putBoolean("debug_enable_runtime_config", enabled)
                        it.apply()
                    }
                }
            }
        )

        val advancedLogModules = mutableListOf<Module<*>>(
            TextModule("Logs", TextModule.Type.SECTION_HEADER),
            SwitchModule("Log network calls", initialValue = false, isValuePersisted = true, id = "debug_enable_network_logging") { enabled ->
                if (BaseApplication.getSharedPrefsValue().getBoolean("debug_enable_network_logging", false) != enabled) {
                    BaseApplication.getSharedPrefsValue().edit().let {
                        it.putBoolean("debug_enable_network_logging", enabled)
                        it.apply()
                        showRestartRequiredDialog()
                    }
                }
            },
            TextModule(
                "View network logs",
                TextModule.Type.NORMAL,
                isEnabled = BaseApplication.getSharedPrefsValue().getBoolean("debug_enable_network_logging", false)
            ) {
                val activity = Beagle.currentActivity
                // Opens Chucker's own screen from the activity Beagle currently tracks. If there
                // is none, the safe call skips the launch.
                activity?.startActivity(Chucker.getLaunchIntent(activity))
            },
            LogListModule(Text.CharSequence("Device logs"), 20)
        )

        val beagleUiModules = listOf(
            TextModule("UI Tools", TextModule.Type.SECTION_HEADER),
            KeylineOverlaySwitchModule(),
            AnimationDurationSwitchModule(),
            ScreenCaptureToolboxModule(),
        )

        val baseUrlModules = listOf(
            TextModule("Base URLs (click to edit)", TextModule.Type.SECTION_HEADER),
            TextInputModule(
                {
                    // The formatter puts a label before the current value, so the row shows "Base
                    // URL:" and the URL on the next line.
                    Text.CharSequence("Base URL: \n$it")
                },
                BaseApplication.getBaseMraUrlValue(),
                areRealTimeUpdatesEnabled = false
            ) { url ->
                BaseApplication.getSharedPrefsValue().edit().let {
                    it.putString("debug_base_mra_url_override", url)
                    it.apply()
                }
                Beagle.currentActivity?.let {
                    MaterialAlertDialogBuilder(it)
                        .setTitle("Just so you know...")
                        .setMessage("Some things require an app rebuild with the new base url, such as anything in brand.xml, strings.xml, colors.xml, etc.")
                        .setPositiveButton("I understand") { _, _ -> showRestartRequiredDialog() }
                        .show()
                }
            },
            TextInputModule(
                {
                    Text.CharSequence("Chat URL: \n$it")
                },
                BaseApplication.getBaseChatUrlValue(),
                areRealTimeUpdatesEnabled = false
            ) { url ->
                BaseApplication.getSharedPrefsValue().edit().let {
                    // The chat URL override is saved without any restart prompt, unlike the other
                    // three URL fields.
                    it.putString("debug_base_chat_url_override", url)
                    it.apply()
                }
            },
            TextInputModule(
                {
                    Text.CharSequence("Api URL: \n$it")
                },
                BaseApplication.getBaseApiUrl(),
                areRealTimeUpdatesEnabled = false
            ) { url ->
                BaseApplication.getSharedPrefsValue().edit().let {
                    it.putString("debug_base_api_url_override", url)
                    it.apply()
                }
                // The API and feed overrides ask for a restart straight away.
                showRestartRequiredDialog()
            },
            TextInputModule(
                {
                    Text.CharSequence("Activity Feed URL: \n$it")
                },
                BaseApplication.getBaseFeedUrl(),
                areRealTimeUpdatesEnabled = false
            ) { url ->
                BaseApplication.getSharedPrefsValue().edit().let {
                    it.putString("debug_base_feed_url_override", url)
                    it.apply()
                }
                showRestartRequiredDialog()
            },
        )

        val currentUserModules: MutableList<Module<*>> = mutableListOf()
        val userDataLines = mutableListOf<String>()
        // getString defaults to null here, and string templates print null as "null", so a missing
        // name shows as "Name: null null". The lines guarded by ?.let further down are added only
        // when their key is present.
        userDataLines += "Name: ${BaseApplication.getSharedPrefsValue().getString("firstName", null)} ${BaseApplication.getSharedPrefsValue().getString("lastName", null)}"
        userDataLines += "Username: ${BaseApplication.getSharedPrefsValue().getString("username", null)}"
        userDataLines += "Shortcode: ${BrandConfig.getInstance().getString("mraCustomerShortCode")}"
        BaseApplication.getSharedPrefsValue().getString("email", null)?.let {
            userDataLines += "Email: $it"
        }
        BaseApplication.getSharedPrefsValue().getString("userId", null)?.let {
            userDataLines += "User ID: $it"
        }
        BaseApplication.getSharedPrefsValue().getString("agentId", null)?.let {
            userDataLines += "Agent ID: $it"
        }
        BaseApplication.getSharedPrefsValue().getString("mlsAgentId", null)?.let {
            userDataLines += "MLS Agent ID: $it"
        }
        BaseApplication.getApp().hsAnalytics.userType?.let {
            userDataLines += "User type: $it"
        }

        // The default of -1 together with takeIf drops both a missing key and any negative value.
        // Only 0 or higher is listed.
        BaseApplication.getSharedPrefsValue().getInt("currentMls", -1).takeIf { it >= 0 }?.let {
            userDataLines += "Mls: $it"
        }

        BaseApplication.getSharedPrefsValue().getString("agentOfficeName", null)?.let {
            userDataLines += "Office: $it"
        }

        BaseApplication.getSharedPrefsValue().getString("currentMlsId", null)?.let {
            userDataLines += "Mls Id: $it"
        }

        BaseApplication.getSharedPrefsValue().getString("deviceId", null)?.let {
            userDataLines += "Device Id: $it"
        }

        // Each collected line becomes a plain text row, in the order the lines were added.
        currentUserModules += userDataLines.map { TextModule(it, TextModule.Type.NORMAL) }
        // The header is inserted at index 0 after the rows, so it appears above them.
        currentUserModules.add(0, TextModule("User Info", TextModule.Type.SECTION_HEADER))
        if (advancedToolsEnabled) {
            // The full preference map is sorted by key and every value is turned into a string for
            // display. This is added only in advanced mode.
            currentUserModules.add(
                KeyValueListModule(
                    "Shared preferences",
                    BaseApplication.getSharedPrefsValue().all.toSortedMap()
                        .mapKeys { it.key.toString() }
                        .mapValues { it.value.toString() }
                        .toList()
                )
            )
        }
        currentUserModules += DeviceInfoModule()



        // The groups are joined with a DividerModule between each pair. The advanced groups go
        // after runtime config, and both branches end with one large PaddingModule.
        val modulesWithoutAdvanced = appInfoModules + DividerModule() +
                logModules + DividerModule() +
                currentUserModules + DividerModule() +
                runtimeConfigModules
        val allModules = (if (advancedToolsEnabled) {
            modulesWithoutAdvanced + DividerModule() +
                    advancedLogModules + DividerModule() +
                    beagleUiModules + DividerModule() +
                    baseUrlModules
        } else {
            modulesWithoutAdvanced
        }) + PaddingModule(PaddingModule.Size.LARGE)
        // The list is spread into Beagle.set's vararg parameter.
        Beagle.set(*allModules.toTypedArray())
    }

    /**
     * Builds the entry as "tag: message", so a null tag shows as "null: message". A throwable is
     * passed as its full stack-trace string, or as null when there is none.
     */
    fun logMessage(level: Int, tag: String?, message: String, e: Throwable?) {
        Beagle.log(
            "$tag: $message",
            tag,
            e?.stackTraceToString()
        )
    }


    /**
     * Callback that MultiTapDetector fires when the tap count passes its threshold.
     */
    interface MultiTapListener {
        fun onMultiTap()
    }

    // Notifies the listener once more than 7 multi-finger taps arrive with no gap longer than 2250 ms.
    class MultiTapDetector(
        private var tapListener: MultiTapListener?
    ) {
        /**
         * Number of multi-finger pointer-down events in the current run.
         */
        private var tapCount = 0
        /**
         * Event time of the run's first tap; 0 means no run has started.
         */
        private var lastTapTime:Long = 0

        fun handleTouch(motionEvent: MotionEvent): Boolean {
            // Single-pointer events are consumed. In Android's dispatch, a view that takes
            // ACTION_DOWN keeps getting the later events of that gesture, including the
            // ACTION_POINTER_DOWN events counted below.
            if(motionEvent.getPointerCount() == 1){
                return true
            }

            if (motionEvent.getPointerCount() > 1 && motionEvent.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                Logger.log("Last event time: $lastTapTime - ${motionEvent.eventTime} > ${2250} = ${ (motionEvent.eventTime - lastTapTime) > 2250} ($tapCount)")
                // The window is measured from the run's first tap, not from the last one. Example:
                // the first tap at 1000 ms starts a run. An eighth tap at 3000 ms is 2000 ms
                // later, within 2250, so the count reaches 8 and fires. An eighth tap at 3300 ms
                // is 2300 ms later, so a new run starts and the count becomes 1.
                if (lastTapTime == (0).toLong() || motionEvent.eventTime - lastTapTime > 2250) {
                    tapCount = 0
                    lastTapTime = motionEvent.eventTime
                }
                tapCount ++

                tapListener?.takeIf { tapCount > 7 }?.onMultiTap()?.let {
                    tapCount = 0
                    lastTapTime = 0
                }

                // Multi-pointer events are not consumed, so the view's own touch handling still
                // receives them.
                return false
            }
            return false;
        }

        companion object

    }
}

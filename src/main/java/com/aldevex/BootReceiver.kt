/*
 * Starts StartupService when the device reports boot completion; broadcasts with any other action
 * are ignored.
 */
package com.aldevex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            context.startService(Intent(context, StartupService::class.java))
        }
    }
}

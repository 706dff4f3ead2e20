/*
 * A callback pair for a travel time request: it reports either the minutes with their commute type
 * or a failure.
 */
package com.aldevex.commute

import com.aldevex.commute.constants.CommuteType

/**
 * Told the result of a travel time request from a commute time to one point.
 */
interface CommuteTimeListener {

    fun onTimeReceived(minutes: Int, commuteType: CommuteType)

    fun onRequestFailed()
}

/*
 * Lists the allowed notification frequencies; SavedSearchMapper matches incoming text against
 * these constant names.
 */
package com.aldevex.models

enum class NotificationFrequency { DAILY, INSTANT, NEVER }

package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import android.app.Application
import androidx.arch.core.util.Function
import com.aldevex.contacts.models.SourceType
import app.contacts.getSourceTypes

/**
 * Checks whether none of the given agent's source types is HomeSpotter. If so, this returns
 * the SourceType.descriptionString of the first source type; otherwise null.
 */
class SourceDescriptionMapper(private val application: Application) : Function<AgentContactDetail?, String?> {

    override fun apply(agent: AgentContactDetail?): String? {
        // This is true only when no source is HomeSpotter. A null agent gives false, so the result
        // is null.
        val hasNonHomeSpotterSource = agent?.getSourceTypes()?.none { it === SourceType.HomeSpotter } ?: false
        return if (!hasNonHomeSpotterSource) {
            null
        }
        else {
            // The `!!` holds because a null agent gives false above. An empty source list passes
            // the check but still returns null here.
            agent!!.getSourceTypes().firstOrNull()?.descriptionString(application.applicationContext)
        }
    }
}

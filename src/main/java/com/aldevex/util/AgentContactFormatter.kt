/*
 * Stateless helpers that turn an AgentContactDetail into display strings. Null name parts become
 * empty strings, and a separate helper returns the first entry of a phone map.
 */
package com.aldevex.util

import android.os.Build
import androidx.annotation.RequiresApi
import app.agent.AgentContactDetail

object AgentContactFormatter {
    @JvmStatic
    fun getFullName(agentContactDetail: AgentContactDetail): String {
        val firstName = agentContactDetail.firstName.orEmpty()
        val lastName = agentContactDetail.lastName.orEmpty()
        // The result is "First Last" only when both parts are non-empty. A contact with first name
        // Ana and no last name gets an empty string, not Ana.
        return joinName(firstName, lastName)
    }

    /** The contact's email address as a chat participant's address, without surrounding spaces. */
    @JvmStatic
    fun format(agentContactDetail: AgentContactDetail): String? {
        return agentContactDetail.email?.trim()
    }

    @JvmStatic
    fun getFirstName(agentContactDetail: AgentContactDetail): String {
        val firstName = agentContactDetail.firstName.orEmpty()
        return firstName
    }

    @JvmStatic
    fun getLastName(agentContactDetail: AgentContactDetail): String {
        val lastName = agentContactDetail.lastName.orEmpty()
        return lastName
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N)
    fun getFirstPhoneEntry(phoneNumbers: Map<String, String>): String {
        // Optional.get throws when the map is empty. The result is the entry's toString, which for
        // the standard JDK maps reads key=value.
        return phoneNumbers
            .entries
            .stream()
            .findFirst()
            .get()
            .toString()
    }

    private fun joinName(firstName: String?, lastName: String?): String {
        var name = ""
        if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
            name = "$firstName $lastName"
        }
        return name
    }
}

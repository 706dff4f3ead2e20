/*
 * Reads a JSON array of office entries and records each one in the MlsSwitcher instance rather
 * than in the return value. Every element must carry an "agent" object and an integer "mls_id";
 * each optional agent field is copied into a new Office only when present. parse returns null in
 * every path, so callers read offices from MlsSwitcher after the call.
 */
package com.aldevex.mappers

import com.aldevex.apis.MraApi
import com.aldevex.http.ResponseParser
import com.aldevex.models.ApiTypeResultList
import com.aldevex.models.Office
import com.aldevex.util.MlsSwitcher
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream
import java.util.ArrayList

class OfficeListMapper : ResponseParser<ApiTypeResultList<Office>?> {
    override fun parse(inputStream: InputStream): ApiTypeResultList<Office>? {
        try {
            val sessionManager = MlsSwitcher.getInstance()
            val resultList: ArrayList<Office> = ArrayList()
            val jsonString = MraApi.readStreamToString(inputStream)
            val json = JSONArray(jsonString)

            // Elements are handled in order and stored as they go. An exception on element 3
            // leaves elements 0 to 2 already stored and skips the rest.
            for (i in 0 until json.length()) {
                // A non-object element makes this cast throw, which ends the loop through the
                // catch below.
                val result = json.get(i) as JSONObject
                val agent = result.getJSONObject("agent")
                // getInt throws if "mls_id" is missing or not numeric, which also ends the loop.
                val mlsId = result.getInt("mls_id")

                // Copy all the different details about the office into an Office object.
                val office = Office()
                if (agent.has("office_id")) {
                    office.setId(agent.getString("office_id"))
                }
                if (agent.has("agent_id")) {
                    office.setAgentId(agent.getString("agent_id"))
                }
                if (agent.has("office_full_name")) {
                    office.setName(agent.getString("office_full_name"))
                    office.setCode(agent.getString("office_full_name"))
                }
                if (agent.has("office_phone")) {
                    office.setPhone(agent.getString("office_phone"))
                }
                if (agent.has("email_address")) {
                    office.setEmailAddress(agent.getString("email_address"))
                }
                if (agent.has("address")) {
                    office.setAddress(agent.getString("address"))
                }
                if (agent.has("city")) {
                    office.setCity(agent.getString("city"))
                }
                if (agent.has("state")) {
                    office.setState(agent.getString("state"))
                }
                if (agent.has("zip")) {
                    office.setZip(agent.getString("zip"))
                }
                if (agent.has("country")) {
                    office.setCountry(agent.getString("country"))
                }
                if (agent.has("broker_logo")) {
                    var brokerLogo = agent.getString("broker_logo")
                    // org.json returns the text "null" for a JSON null value, so that string,
                    // blank text and null all clear the logo to null.
                    if (brokerLogo.isNullOrBlank() || brokerLogo == "null") {
                        brokerLogo = null
                    }
                    office.setBrokerLogo(brokerLogo)
                }
                sessionManager.setOffice(mlsId, office)
            }
        } catch (ex: Exception) {
            Logger.e(ex, "Error converting JSON to Office")
        }
        return null
    }

    companion object {
        private val TAG: String? = OfficeListMapper::class.java.simpleName
    }
}

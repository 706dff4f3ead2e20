/*
 * Turns server JSON and URL-encoded strings into chat participants, error exceptions and
 * onboarding action chains. parseParticipant decodes a profile and, as a side effect, stores its
 * PHP session id in shared preferences through saveSessionId, which saveSessionFromJson also uses.
 * createAction and createActionChain call each other recursively. In each JSON array the first
 * element names an action type, and each built action receives the action that follows it, so a
 * script becomes a linked chain that ends in the caller's next action, or in a terminator when
 * parseScript is used. parseContacts splits slash-separated groups of ampersand-joined key=value
 * pairs into participants enriched by ContactResolver.
 */
package chat.participants

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.aldevex.BaseApplication
import com.aldevex.chat.ContactResolver
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.chat.models.ChatProfile
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.chat.on_boarding.models.OnBoardingAction.ActionType
import com.aldevex.chat.on_boarding.models.OnBoardingActionSheet
import com.aldevex.chat.on_boarding.models.OnBoardingButtons
import com.aldevex.chat.on_boarding.models.OnBoardingChooseAuthType
import com.aldevex.chat.on_boarding.models.OnBoardingConstant
import com.aldevex.chat.on_boarding.models.OnBoardingDeepLink
import com.aldevex.chat.on_boarding.models.OnBoardingDictionary
import com.aldevex.chat.on_boarding.models.OnBoardingEvent
import com.aldevex.chat.on_boarding.models.OnBoardingGetField
import com.aldevex.chat.on_boarding.models.OnBoardingGetPref
import com.aldevex.chat.on_boarding.models.OnBoardingGuessName
import com.aldevex.chat.on_boarding.models.OnBoardingIdentity
import com.aldevex.chat.on_boarding.models.OnBoardingList
import com.aldevex.chat.on_boarding.models.OnBoardingMergeDictionaries
import com.aldevex.chat.on_boarding.models.OnBoardingMessage
import com.aldevex.chat.on_boarding.models.OnBoardingRemoveFields
import com.aldevex.chat.on_boarding.models.OnBoardingRequest
import com.aldevex.chat.on_boarding.models.OnBoardingSetFields
import com.aldevex.chat.on_boarding.models.OnBoardingSetPref
import com.aldevex.chat.on_boarding.models.OnBoardingStackedButtons
import com.aldevex.chat.on_boarding.models.OnBoardingSupports
import com.aldevex.chat.on_boarding.models.OnBoardingTerminator
import com.aldevex.chat.on_boarding.models.OnBoardingUserInput
import com.aldevex.chat.on_boarding.models.OnBoardingWaitForFirstLaunch
import com.aldevex.db.network.NetworkService
import com.aldevex.exceptions.AldeVexException
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import logging.Logger

object ChatJsonParser {

    @JvmStatic
    @Throws(JSONException::class)
    fun parseParticipant(json: JSONObject): ChatParticipant? {
        // This lookup sits outside the try, so a missing "value" object throws JSONException to
        // the caller instead of returning null.
        val jsonObject = json.getJSONObject("value")
        return try {
            val profiles = NetworkService.defaultJson.decodeFromString<ChatProfile>(
                ChatProfile.serializer(), jsonObject.toString())
            // A profile without an id yields null, and its session id is then not saved.
            if (profiles.id == null) {
                null
            } else {
                val phpSessionId = profiles.phpSessionId
                // The session id is persisted before the participant is built, so it is stored
                // even though only the participant is returned.
                phpSessionId?.let { saveSessionId(it) }
                val chatParticipant = ChatParticipant(profiles.id, profiles.firstName, profiles.lastName,
                    profiles.email, profiles.phone)
                chatParticipant.photoUrl = profiles.photoUrl
                chatParticipant.agentId = profiles.agentId
                chatParticipant.accountType = profiles.accountType
                chatParticipant.role = profiles.role
                chatParticipant
            }
        } catch (e: Exception) {
            // Any decoding or mapping failure is logged and turned into a null result.
            Logger.e(e)
            null
        }
    }

    @JvmStatic
    fun toErrorException(messagesObject: JSONObject): AldeVexException? {
        val builder = StringBuilder()
        try {
            val array = messagesObject.getJSONArray("errors")
            val size = array.length()
            for (i in 0 until size) {
                var msg: String
                try {
                    val submessages = array.getJSONArray(i)
                    val submsgCount = submessages.length()
                    for (j in 0 until submsgCount) {
                        if (builder.length > 0) builder.append("\n")
                        msg = submessages.getString(j)
                        builder.append(msg)
                    }
                } catch (e: JSONException) {
                    // getJSONArray fails on a plain string element, so this fallback reads the
                    // element as one message.
                    msg = array.getString(i)
                    if (builder.length > 0) builder.append("\n")
                    builder.append(msg)
                }
            }
        } catch (ignored: JSONException) {
        }
        return AldeVexException(builder.toString())
    }

    @JvmStatic
    fun createAction(actionNode: JsonArray?, next: OnBoardingAction): OnBoardingAction {
        // Empty nodes, non-primitive first elements and unknown type names all return next
        // unchanged, so a malformed entry is skipped instead of breaking the chain.
        if (actionNode == null || actionNode.size() == 0 || !actionNode[0].isJsonPrimitive()) {
            return next
        }
        val type = ActionType.getActionType(actionNode[0].asString)
        return if (type == null) {
            next
        } else {
            when (type) {
                // CONSTANT reads index 1 directly, so its node must have at least two elements.
                ActionType.CONSTANT -> OnBoardingConstant(actionNode[1], next)
                ActionType.WAIT_FOR_FIRST_LAUNCH_DETAILS -> OnBoardingWaitForFirstLaunch(
                    actionNode, next)
                ActionType.GET_FIELD -> OnBoardingGetField(actionNode, next)
                ActionType.USER_INPUT -> OnBoardingUserInput(actionNode, next)
                ActionType.BUTTON -> OnBoardingButtons(actionNode, next)
                ActionType.STACKED_BUTTONS -> OnBoardingStackedButtons(
                    actionNode, next)
                ActionType.LIST -> OnBoardingList(actionNode, next)
                // IDENTITY and GUESS_NAME take nothing from the node except their type.
                ActionType.IDENTITY -> OnBoardingIdentity(next)
                ActionType.GUESS_NAME -> OnBoardingGuessName(next)
                ActionType.DICTIONARY -> OnBoardingDictionary(actionNode, next)
                ActionType.SET_FIELDS -> OnBoardingSetFields(actionNode, next)
                ActionType.REMOVE_FIELDS -> OnBoardingRemoveFields(
                    actionNode, next)
                ActionType.MERGE_DICTIONARIES -> OnBoardingMergeDictionaries(
                    actionNode, next)
                ActionType.DEEP_LINK_WHEN_COMPLETE -> OnBoardingDeepLink(
                    actionNode, next)
                ActionType.MESSAGE -> OnBoardingMessage(actionNode, next)
                ActionType.ACTION_SHEET -> OnBoardingActionSheet(actionNode, next)
                // REQUEST and REQUEST_NO_SCRIPT build the same class and differ only in the
                // boolean flag.
                ActionType.REQUEST -> OnBoardingRequest(
                    actionNode, next, true)
                ActionType.REQUEST_NO_SCRIPT -> OnBoardingRequest(
                    actionNode, next, false)
                ActionType.GET_PREF -> OnBoardingGetPref(actionNode, next)
                ActionType.SET_PREF -> OnBoardingSetPref(actionNode, next)
                ActionType.SUPPORTS -> OnBoardingSupports(actionNode, next)
                ActionType.EVENT -> OnBoardingEvent(actionNode, next)
                // ACTIONS nests a sub-chain from its remaining elements, and that sub-chain
                // continues into next.
                ActionType.ACTIONS -> createActionChain(actionNode, next)
                ActionType.CHOOSE_AUTH_TYPE -> OnBoardingChooseAuthType(
                    actionNode, next)
                else -> next
            }
        }
    }

    // Builds the chain back to front; index 0 holds the action type itself.
    @JvmStatic
    fun createActionChain(actions: JsonArray, nextAction: OnBoardingAction): OnBoardingAction {
        var next = nextAction
        // Walking from the last element down to index 1 means each action is built with its
        // successor already known. For example, ["actions", A, B] with next T builds B→T first,
        // then A→(B→T), and returns A. Elements that are not arrays are skipped.
        for (i in actions.size() - 1 downTo 1) {
            val action = actions[i]
            if (action.isJsonArray) {
                next = createAction(action.asJsonArray, next)
            }
        }
        return next
    }

    @JvmStatic
    fun parseScript(`object`: JSONObject?): OnBoardingAction? {
        // The chain is closed with a fresh OnBoardingTerminator, so the caller gets the script's
        // first action.
        return parseScriptThen(`object`, OnBoardingTerminator())
    }

    @JvmStatic
    fun parseScriptThen(data: JSONObject?, next: OnBoardingAction): OnBoardingAction? {
        // Null data, or a missing or non-array "script" key, yields null rather than an empty
        // chain.
        if (data == null) {
            return null
        }
        return try {
            val script = data.getJSONArray("script")
            val parser = JsonParser()
            // The org.json array is re-serialised and parsed into a Gson tree because createAction
            // works on Gson types. The whole script is treated as one action node, so its first
            // element must be a type name such as "actions".
            val array = parser.parse(script.toString()).asJsonArray
            createAction(array, next)
        } catch (ignored: JSONException) {
            null
        }
    }

    @JvmStatic
    fun parseContacts(contactsParam: String): Set<ChatParticipant> {
        val contacts = hashSetOf<ChatParticipant>()
        if (TextUtils.isEmpty(contactsParam)) {
            return contacts
        }
        try {
            // The whole string is URL-decoded before splitting, so an encoded "/" or "&" inside a
            // value also acts as a separator. For example, "sms=555&email=x/profile=42" gives two
            // participants.
            var contactsJson = URLDecoder.decode(contactsParam, "utf-8")
            val payload = contactsJson.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Values are only cleared once a participant has been added.
            var sms = ""
            var profile = ""
            var email = ""
            var mlsId = ""
            var profileId = ""
            for (contactPayload in payload) {
                val nameParams = contactPayload.split("&".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (nameParam in nameParams) {
                    if (TextUtils.isEmpty(nameParam)) {
                        continue
                    }
                    // Keys are matched with contains, so the order of these checks matters.
                    // "agent_mls_id" must be tested before "mls_id", which is a substring of it. A
                    // parameter containing "profile" anywhere wins over the later keys.
                    if (nameParam.contains("profile")) {
                        profileId = nameParam.replace("profile=", "")
                    } else if (nameParam.contains("sms")) {
                        sms = nameParam.replace("sms=", "")
                    } else if (nameParam.contains("email")) {
                        email = nameParam.replace("email=", "")
                    } else if (nameParam.contains("agent_mls_id")) {
                        mlsId = nameParam.replace("agent_mls_id=", "")
                    } else if (nameParam.contains("mls_id")) {
                        profile = nameParam.replace("mls_id=", "")
                    }
                }
                // A group with neither sms nor profile id adds nothing, and its email and mls
                // values carry over into the next group.
                if (!TextUtils.isEmpty(sms) || !TextUtils.isEmpty(profileId)) {
                    val newParticipant = ChatParticipant(profileId, "", "", email, sms, "")
                    val finalParticipant = ContactResolver.enrichParticipant(
                        BaseApplication.app, newParticipant)
                    // The mls ids are set on the enriched participant that is stored, not on
                    // newParticipant.
                    finalParticipant.agentMlsId = mlsId
                    finalParticipant.mlsId = profile
                    contacts.add(finalParticipant)
                    profile = ""
                    sms = ""
                    profileId = ""
                    email = ""
                    mlsId = ""
                }
            }
        } catch (e: UnsupportedEncodingException) {
            // On an encoding failure, the participants collected before the exception are still
            // returned.
            e.printStackTrace()
        }
        return contacts
    }

    private fun saveSessionId(phpSessionId: String) {
        Logger.log("Saving PhpSessionId")
        // The log line is written even for an empty id, which never overwrites the stored value.
        if (TextUtils.isEmpty(phpSessionId)) {
            return
        }
        val editor = BaseApplication.preferences
            .edit()
        editor.putString("phpSessionId", phpSessionId)
        // apply commits the edit to preferences asynchronously, without reporting success.
        editor.apply()
    }

    @JvmStatic
    fun saveSessionFromJson(valueObject: JSONObject) {
        // optString returns an empty string when the key is absent, and saveSessionId ignores it,
        // so the previously stored id is kept.
        val phpSessionId = valueObject.optString("php-session-id")
        saveSessionId(phpSessionId)
    }
}

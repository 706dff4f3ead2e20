package app.agent2;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.aldevex.BaseApplication;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.events.AgentEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.AgentHttpApi;
import com.aldevex.http.BaseHttpService;
import com.aldevex.models.Agent;
import com.aldevex.models.RosterAgent;
import com.aldevex.util.ktx.SharedPreferencesKt;
import app.brand.BrandConfig;
import app.branding.BrandHttpApi;
import app.branding.BrandSwitcher;
import com.aldevex.util.MlsSwitcher;
import events.EventBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that keep the branded agent's details in shared preferences, and clear them
 * again.
 */
public class AgentBranding {

    /**
     * Fifteen minutes, that is 900000 ms, between agent update checks.
     */
    private static final long AGENT_UPDATE_CHECK_LIFE = TimeUnit.MINUTES.toMillis(15);

    /**
     * Create a label that has the agent's name and mls agent id.
     *
     * @return label with format {Agent Name} ({MLS Agent ID})
     */
    public static String getAgentLabel() {
        return formatAgentLabel(null);
    }

    /**
     * Create a label with the format {Agent Name} ({MLS Agent ID}).
     *
     * @param agent - the agent information to use in the label. If null is passed in, it will use agent information currently stored in Shared Preferences.
     * @return agent label.
     */
    public static String formatAgentLabel(Agent agent) {

        String mlsAgentId;
        String agentName;

        if (agent == null) {
            SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
            mlsAgentId = sharedPrefs.getString("agentId", "");
            agentName = sharedPrefs.getString("agentName", "");
        }
        else {
            mlsAgentId = agent.getAgentId();
            // Falls back to the MLS id only for roster agents that have no agent id.
            if (mlsAgentId == null && agent instanceof RosterAgent) {
                mlsAgentId = ((RosterAgent)agent).getMlsAgentId();
            }
            agentName = agent.getName();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(agentName);
        sb.append(" (");
        sb.append(mlsAgentId);
        sb.append(")");

        return sb.toString();
    }

    /**
     * Brand the app with the agent, or clear the branding when the agent is null or already the current agent.
     *
     * @param agent - the agent to be checked and branding updated.
     * @param fromPush - true if this agent was updated from a push notification.
     */
    public static void updateAgentBranding(Agent agent, boolean fromPush) {
        // Selecting the agent who is already branded clears the branding, so a repeated call
        // toggles it off.
        if (agent == null || isCurrentAgent(agent)) {
            clearAgentBranding(true);
        } else {
            saveAgentBranding(agent, fromPush);
        }
    }

    /**
     * Is the agent branding used in the app an office agent.
     *
     * @return true the agent information currently stored is an office agent.
     */
    public static boolean isOfficeAgent() {

        boolean result = false;

        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        try {
            // A value stored under this key with a different type is removed, and the result reads
            // as false.
            result = sharedPrefs.getBoolean("agentIsOffice", false);
        } catch (ClassCastException e) {
            sharedPrefs.edit().remove("agentIsOffice").apply();
        }

        return result;
    }

    /**
     * Is the current role the agent role.
     *
     * @return true when the stored role is agent.
     */
    public static boolean isAgentRole() {

        String role = BaseApplication.getSharedPrefs().getString("role", "");
        return "agent".equals(role);
    }

    /**
     * Is the app currently branded with agent information.
     *
     * @return true when the agent is set and the app is branded.
     */
    public static boolean isAppBranded() {
        return BaseApplication.getSharedPrefs().getBoolean("agentIsAppBranded", false);
    }

    /**
     * Does the agent match the agent currently in the preferences.
     *
     * @param agent - the agent to check.
     * @return true when the agent matches the agent stored in shared preferences.
     */
    public static boolean isCurrentAgent(Agent agent) {
        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        String agentId = (agent != null) ? agent.getAgentId() : null;
        // A stored value of "" never equals a null id, so a null agent or null id always gives
        // false.
        return sharedPrefs.getString("agentId", "").equals(agentId);
    }

    /**
     * Is a check for Agent updates due (more than fifteen minutes since the last check)?
     *
     * @return true when Agent update check is due.
     */
    public static boolean isAgentUpdateDue() {

        boolean result = false;

        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        long currentTime = System.currentTimeMillis();

        long lastCheck = sharedPrefs.getLong("agentLastUpdateCheckTime", 0);

        // A missing check time defaults to 0, so a check is always due until one is recorded.
        if (lastCheck < currentTime - AGENT_UPDATE_CHECK_LIFE)
            result = true;

        return result;
    }

    /**
     * Clear the agent branding information from shared prefs.
     *
     * @param log - should this agent unbranding be tracked in analytics?
     */
    public static void clearAgentBranding(boolean log) {

        if (log) {
            HsAnalytics.trackLabeledEvent("agent branding", "remove branded agent", getAgentLabel());
        }

        // Every key written by saveAgentBranding is removed, including the check time, so the next
        // update check is due at once. "agentPhoneType" is not among them.
        SharedPreferences.Editor prefs = BaseApplication.getSharedPrefs().edit();
        prefs.remove("agentId");
        prefs.remove("mlsAgentId");
        prefs.remove("agentName");
        prefs.remove("agentFirstName");
        prefs.remove("agentLastName");
        prefs.remove("agentPhoneNumber");
        prefs.remove("agentOfficeName");
        prefs.remove("agentOfficePhone");
        prefs.remove("agentCellPhone");
        prefs.remove("agentEmail");
        prefs.remove("agentPhoto");
        prefs.remove("agentPhotoWidth");
        prefs.remove("agentPhotoHeight");
        prefs.remove("agentMlsLogo");
        prefs.remove("agentBrokerLogo");
        prefs.remove("agentLogo");
        prefs.remove("agentLogoWidth");
        prefs.remove("agentLogoHeight");
        prefs.remove("agentLicenseNumber");
        prefs.remove("agentCityName");
        prefs.remove("agentStateName");
        prefs.remove("agentBackgroundColor");
        prefs.remove("agentHeaderColor");
        prefs.remove("agentHeaderText");
        prefs.remove("agentTextColor");
        prefs.remove("agentIsCompany");
        prefs.remove("agentIsOffice");
        prefs.remove("agentShortUrl");
        prefs.remove("agentWebsite");
        prefs.remove("agentHostName");
        prefs.remove("agentEnabled");
        prefs.remove("agentIsAppBranded");

        prefs.remove("agentLastUpdateCheckTime");

        SharedPreferencesKt.applySafely(prefs);

        // Runs after the edit is applied, followed by a BRANDED event carrying a null agent, which
        // listeners see as unbranding.
        BaseHttpService.setCookiesEnabled(false);

        EventBus.post(new AgentEvent(null, AgentEvent.Type.BRANDED));

        // An empty id clears the brand on the app side.
        BrandHttpApi.saveBrandToApp("");

        HsAnalytics.updateCompanyName();
    }


    public interface AgentCallback {
        /**
         * Called when the agent is received.
         *
         * @param agent - the agent retrieved from the API.
         */
        public void onAgentReceived(Agent agent);
    }


    /**
     * Fetches details for the desired agent. This method saves the agent branding.
     * This method MUST be called on a background thread.
     *
     * @param agentId - the id of the agent to retrieve.
     * @param log - passed on as the fromPush flag when saving the branding.
     * @return the retrieved Agent, or null when called on the main thread.
     */
    public static Agent fetchAgent(String agentId, boolean log) throws IOException, AldeVexException {
        return fetchAgentInternal(agentId, true, log, null);
    }

    /**
     * Fetches details for the desired agent. This method saves the agent branding.
     * This method MUST be called on a background thread.
     *
     * @param agentId - the id of the agent to retrieve.
     * @param log - passed on as the fromPush flag when saving the branding.
     * @param cb - the callback invoked when the agent information is retrieved.
     * @return the retrieved Agent, or null when called on the main thread.
     */
    public static Agent fetchAgentWithCallback(String agentId, boolean log, AgentCallback cb) throws IOException, AldeVexException {
        return fetchAgentInternal(agentId, true, log, cb);
    }

    /**
     * Fetches details for the desired agent.
     * This method MUST be called on a background thread.
     *
     * @param agentId - the id of the agent to retrieve
     * @param isBrand - should we save the agent branding.
     * @param log - passed on as the fromPush flag when saving the branding.
     * @param agentCallback - callback to report the Agent was received.
     * @return the retrieved Agent, or null when called on the main thread or when the agent came back null.
     */
    private static Agent fetchAgentInternal(String agentId, boolean isBrand, boolean log, AgentCallback agentCallback) throws IOException, AldeVexException {
        // Network work is refused on the main thread; the call only logs and returns null.
        boolean isMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());

        if (!isMainThread) {
            AgentHttpApi httpApi = new AgentHttpApi();
            Agent agent = httpApi.getAgent(agentId);

            if (isBrand) {
                // When branding is requested, a null agent is an error; without branding, null is
                // passed to the callback and returned.
                if (agent == null) {
                    throw new AldeVexException("Unable to save Agent because");
                }
                saveAgentBranding(agent, log);
            }

            if (agentCallback != null) {
                agentCallback.onAgentReceived(agent);
            }

            return agent;
        } else {
            logging.Logger.error("Retrieval of an Agent MUST be run on a background thread");
        }
        return null;
    }

    /**
     * Save the branding details from an agent to preferences.
     *
     * @param agent - an agent model.
     * @param fromPush - did this agent come from a push notification.
     * @return true if the branding was saved, false if the branding was cleared or moved instead.
     */
    public static boolean saveAgentBranding(Agent agent, boolean fromPush) {

        // A move target takes priority over unbranding: the current branding is cleared, unlogged,
        // before the switch.
        if (!TextUtils.isEmpty(agent.getMoveBrandingTo())) {
            clearAgentBranding(false);
            BrandSwitcher.moveBrandingTo(agent.getMoveBrandingTo(), false);
            return false;
        }

        if (agent.shouldUnbrand()) {
            clearAgentBranding(false);
            return false;
        }

        // Save into shared prefs
        SharedPreferences.Editor prefs = BaseApplication.getSharedPrefs().edit();
        prefs.putString("agentId", agent.getAgentId());
        prefs.putString("mlsAgentId", agent.getMlsAgentId());
        prefs.putString("agentName", agent.getName());
        prefs.putString("agentFirstName", agent.getFirstName());
        prefs.putString("agentLastName", agent.getLastName());
        prefs.putString("agentEmail", agent.getEmail());
        prefs.putString("agentCellPhone", agent.getCellPhone());
        prefs.putString("agentOfficeName", agent.getOfficeName());
        prefs.putString("agentPhoto", agent.getPhotoUrl());
        prefs.putInt("agentPhotoWidth", agent.getPhotoWidth());
        prefs.putInt("agentPhotoHeight", agent.getPhotoHeight());
        prefs.putString("agentMlsLogo", agent.getMlsLogoUrl());
        prefs.putString("agentBrokerLogo", agent.getBrokerLogo());
        prefs.putString("agentLogo", agent.getLogoUrl());
        prefs.putInt("agentLogoWidth", agent.getLogoWidth());
        prefs.putInt("agentLogoHeight", agent.getLogoHeight());
        prefs.putString("agentLicenseNumber", agent.getLicenseNumber());
        prefs.putString("agentCityName", agent.getCity());
        prefs.putString("agentStateName", agent.getState());

        // Get the agent phone number and type if they exist.
        Pair<Integer, String> phoneTypeAndNumber = agent.getPhoneNumberAndLabel();
        if (phoneTypeAndNumber != null) {
            prefs.putInt("agentPhoneType", phoneTypeAndNumber.first);
            prefs.putString("agentPhoneNumber", phoneTypeAndNumber.second);
        }

        String bgColor = agent.getBgColor();
        if (!TextUtils.isEmpty(bgColor)) {
            prefs.putString("agentBackgroundColor", bgColor);
        } else {
            prefs.remove("agentBackgroundColor");
        }

        String headerColor = agent.getHeaderColor();
        if (!TextUtils.isEmpty(headerColor)) {
            prefs.putString("agentHeaderColor", headerColor);
        } else {
            prefs.remove("agentHeaderColor");
        }

        String headerText = agent.getHeaderText();
        if (!TextUtils.isEmpty(headerText)) {
            prefs.putString("agentHeaderText", headerText);
        }

        String textColor = agent.getTextColor();
        if (!TextUtils.isEmpty(textColor)) {
            prefs.putString("agentTextColor", textColor);
        } else {
            prefs.remove("agentTextColor");
        }

        String isCompany = agent.getIsCompany();
        if (!TextUtils.isEmpty(isCompany)) {
            prefs.putString("agentIsCompany", isCompany);
        }

        String shortUrl = agent.getShortUrl();
        if (!TextUtils.isEmpty(shortUrl)) {
            prefs.putString("agentShortUrl", shortUrl);
        }

        // Overwrites the office name written above only when it is non-empty, so a blank name
        // keeps the earlier put.
        String officeName = agent.getOfficeName();
        if (!TextUtils.isEmpty(officeName)) {
            prefs.putString("agentOfficeName", officeName);
        }

        String officePhone = agent.getOfficePhone();
        if (!TextUtils.isEmpty(officePhone)) {
            prefs.putString("agentOfficePhone", officePhone);
        } else {
            prefs.remove("agentOfficePhone");
        }

        String cellPhone = agent.getCellPhone();
        if (!TextUtils.isEmpty(cellPhone)) {
            prefs.putString("agentCellPhone", cellPhone);
        }

        String agentWebsite = agent.getAgentWebsite();
        if (!TextUtils.isEmpty(agentWebsite)) {
            prefs.putString("agentWebsite", agentWebsite);
        } else {
            prefs.remove("agentWebsite");
        }

        prefs.putBoolean("agentIsOffice", agent.isOffice());

        String hostName = agent.getHostName();
        if (!TextUtils.isEmpty(hostName)) {
            prefs.putString("agentHostName", hostName);
        } else {
            prefs.remove("agentHostName");
        }

        prefs.putBoolean("agentEnabled", agent.isAgentEnabled());
        prefs.putBoolean("agentIsAppBranded", true);

        // Saving also counts as an update check, which resets the fifteen-minute window.
        prefs.putLong("agentLastUpdateCheckTime", System.currentTimeMillis());

        SharedPreferencesKt.applySafely(prefs);

        EventBus.post(new AgentEvent(agent, AgentEvent.Type.BRANDED, fromPush));

        // Agents from a push are not sent to the brand server again.
        if (!fromPush) {
            BrandHttpApi.saveBrandToApp(agent.getAgentId());
        }

        if (BrandConfig.getInstance().isFeatureEnabled("mraMlsSwitchingEnabled")) {
            MlsSwitcher.refreshOfficeData();
        }

        HsAnalytics.updateCompanyName();
        return true;
    }

    /**
     * Records a check without changing the branding, pushing the next due check back fifteen
     * minutes.
     */
    public static void markAgentUpdateChecked() {

        SharedPreferences.Editor prefs = BaseApplication.getSharedPrefs().edit();

        prefs.putLong("agentLastUpdateCheckTime", System.currentTimeMillis());

        SharedPreferencesKt.applySafely(prefs);
    }

    /**
     * Store the role derived from the user type.
     *
     * @param userType - the user type to map to a role.
     * @return true when a role was stored.
     */
    public static boolean setAgentRole(String userType) {

        // Dashes are turned into underscores first, so "x-idx" matches "_idx". "search0" is tested
        // before "_idx", and anything else falls back to agent.
        if (!TextUtils.isEmpty(userType)) {

            userType = userType.replace("-", "_");

            String role;

            if (userType.contains("search0")) {
                role = "listHubMember";
            } else if (userType.contains("_idx")) {
                role = "idxMember";
            } else {
                role = "agent";
            }

            SharedPreferences.Editor prefs = BaseApplication.getSharedPrefs().edit();
            prefs.putString("role", role);
            SharedPreferencesKt.applySafely(prefs);

            HsAnalytics.updateUserType();
            HsAnalytics.identifySegmentUser();

            return true;
        }

        return false;
    }
}

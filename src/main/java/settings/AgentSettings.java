/*
 * Writes the agent id under the "agentId" key of the app's shared preferences, either
 * synchronously with commit or in the background with apply.
 */
package settings;

import android.content.SharedPreferences;

import com.aldevex.BaseApplication;

/**
 * The branded agent's id in the app's preferences.
 */
public class AgentSettings {

    /**
     * Stores the id as the branded agent ("agentId"); commit writes it at once instead of in the
     * background.
     */
    public static void saveAgentId(String agentId, boolean commit) {
        SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
        editor.putString("agentId", agentId);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}

/*
 * Reads and writes the login session kept in the app's shared preferences and keeps the favorite
 * and hidden-listing managers in step with it. saveSession stores the credentials and profile
 * fields and sets the loggedIn flag that isLoggedIn reads. It also starts an agent lookup when an
 * agent id is known and reloads both managers from the login reply. logout removes those keys and
 * empties both managers.
 */
package app.listings;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.listingdetails.views.RequestInfoView;
import com.aldevex.models.Agent;
import com.aldevex.models.Login;

import app.agent2.AgentBranding;

import java.io.IOException;
import java.util.HashMap;

/**
 * Manages Session Info (username, password, token, personal preferences, etc)
 */
public abstract class SessionHelper {

	public static String getLoginName() {
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		
		String username = prefs.getString("username", null);
		// The stored username wins. An empty or missing one falls back to email, and null is
		// returned when both are empty.
		if (!TextUtils.isEmpty(username)) {
			return username;
			
		} else {
			String email = prefs.getString("email", null);
			if (!TextUtils.isEmpty(email)) {
				return email;
			}
		}
		return null;
	}

	/**
	 * Check if we have a session saved for an authenticated user
	 */
	public static boolean isLoggedIn() {
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		// Only the flag is consulted; the stored credentials are not checked.
		return prefs.getBoolean("loggedIn", false);
	}

	public static boolean logout() {
		try {
			SharedPreferences.Editor changes = BaseApplication.getSharedPrefs().edit();
			changes.remove("username");
			changes.remove("email");
			changes.remove("password");
			changes.remove("token");
			changes.remove("fullName");
			changes.remove("firstName");
			changes.remove("lastName");
			changes.remove("vowRegistration");
			changes.remove("loggedIn");
			changes.remove("canBeDeleted");
			// apply writes the removals asynchronously, and the in-memory managers are cleared
			// right after without waiting for the write.
			changes.apply();
			
			FavoriteManager.getInstance().clear();
			HiddenListingManager.getInstance().clear();
			RequestInfoView.clearRequestPreferences();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void saveSession(String username, String password, String token, Login login, final boolean trackAgentBranding) {
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		SharedPreferences.Editor prefsEditor = BaseApplication.getSharedPrefs().edit();
		// a token login names no user: the server's reply does
		if (TextUtils.isEmpty(username))
			username = login.getUsername();
		prefsEditor.putString("username", username);
		// email is set to the same value as username, so getLoginName returns it from either key.
		prefsEditor.putString("email", username);
		prefsEditor.putString("token", token);
		// A null or empty password is not written, so a login without one keeps any password
		// stored earlier.
		if (password != null && !password.isEmpty()) {
			prefsEditor.putString("password", password);
		}
		prefsEditor.putString("fullName", login.getName());
		prefsEditor.putString("firstName", login.getFirstName());
		prefsEditor.putString("lastName", login.getLastName());
		prefsEditor.putBoolean("vowRegistration", login.isVowRegistered());
		prefsEditor.putBoolean("loggedIn", true);
		prefsEditor.putBoolean("canBeDeleted", login.isCanBeDeleted());
		prefsEditor.putString("phpSessionId", login.getPhpSessionId());
		prefsEditor.apply();
		String agentId = login.getAgentId();
		// When the reply has no agent id, the value previously stored under "agentId" is used. "0"
		// is treated as no agent.
		if (agentId == null)
			agentId = prefs.getString("agentId", null);
		if (agentId != null && !"0".equals(agentId)) {
			//request the agent for branding from the agent id the user just logged in with
			try {
				AgentBranding.fetchAgentWithCallback(agentId, false, new AgentBranding.AgentCallback() {
					@Override
					public void onAgentReceived(Agent agent) {
						// The event is tracked only when the caller asked for it and an agent was
						// returned.
						if (trackAgentBranding && agent != null) {
							HashMap<String,String> attributes = new HashMap<String, String>();
							attributes.put("Agent Id", agent.getAgentId());
							HsAnalytics.trackParamEvent("agent branding", "set branded agent from sign in", AgentBranding.formatAgentLabel(agent), "AgentBrandingViaLogin", attributes);
						}
					}
				});
			} catch (IOException e) {
				//a failure here does not stop the login
				e.printStackTrace();
			} catch (AldeVexException e) {
				e.printStackTrace();
			}
		}
		// Both managers are reloaded after the preference edits are queued, replacing any ids left
		// from an earlier session.
		loadFavorites(login);
		loadHiddenListings(login);
		HsAnalytics.identifySegmentUser();
	}

	public static void loadFavorites(Login user) {
		FavoriteManager mgr = FavoriteManager.getInstance();
		mgr.clear();
		// A null list leaves the set empty after the clear.
		if (user.getFavorites() != null) {
			for (String favorite : user.getFavorites()) {
				mgr.markFavorite(favorite);
			}
		}
	}

	public static void loadHiddenListings(Login user) {
		HiddenListingManager mgr = HiddenListingManager.getInstance();
		mgr.clear();
		if (user.getHiddenListings() != null) {
			for (String hidden : user.getHiddenListings()) {
				mgr.markHidden(hidden);
			}
		}
	}

	public static void setLoggedIn(boolean isLoggedIn) {
		SharedPreferences.Editor changes = BaseApplication.getSharedPrefs().edit();
		// Changes only the flag and leaves the stored credentials and both managers as they are.
		changes.putBoolean("loggedIn", isLoggedIn);
		changes.apply();
	}
}

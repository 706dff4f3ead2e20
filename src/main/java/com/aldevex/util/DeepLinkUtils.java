package com.aldevex.util;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.apis.MraApi;
import com.aldevex.events.AgentEvent;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.PropertySearchWebService;
import com.aldevex.models.Agent;
import com.aldevex.models.DeepLink;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.HomeAnnotationSearchCallback;
import com.aldevex.security.SecurityManager;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;
import app.tasks.AgentShareTask;
import events.EventBus;
import logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static entry points that route a DeepLink by its path type. The Uri and DeepLink overloads
 * without a flag pass userInitiated as false.
 */
public final class DeepLinkUtils {
	public static void handleDeepLink(final Uri deepLinkUri) {
		handleDeepLink(deepLinkUri, false);
	}

	/**
	 * A null Uri is ignored. Otherwise it is logged and wrapped in a DeepLink before dispatch.
	 */
	public static void handleDeepLink(final Uri deepLinkUri, final boolean userInitiated) {
		if (deepLinkUri != null) {
			Logger.info("Checking " + deepLinkUri.toString());
			final DeepLink deepLink = new DeepLink(deepLinkUri);
			handleDeepLink(deepLink, userInitiated);
		}
	}

	public static void handleDeepLink(final DeepLink deepLink) {
		handleDeepLink(deepLink, false);
	}

	/**
	 * Null links and path types other than Launch, ListingDetail and ListingSearch do nothing.
	 * ListingSearch links are posted to the event bus unchanged for subscribers to handle.
	 */
	public static void handleDeepLink(final DeepLink deepLink, final boolean userInitiated) {
		if (deepLink != null) {
			switch (deepLink.getPathType()) {
				case Launch:
					// AGENT SHARING
					DeepLinkUtils.handleLaunch(deepLink, userInitiated);
					break;
				case ListingDetail:
					// OPEN LISTING DETAIL OF DEEP LINK
					DeepLinkUtils.handleListingDetail(deepLink);
					break;
				case ListingSearch:
					// OPEN LISTING SEARCH OF DEEP LINK
					EventBus.post(deepLink);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Branding applies only once: an already branded app ignores launch links, and a link without
	 * agent_id does nothing.
	 */
	private static void handleLaunch(final DeepLink deepLink, final boolean userInitiated) {
		if (AgentBranding.isAppBranded()) {
			Logger.info("App already branded, no need to check.");
		} else {
			final String agentId = deepLink.getParam("agent_id");

			if (!TextUtils.isEmpty(agentId)) {
				// Without a user action or an active session the agent is not fetched now. The id
				// is kept in shared preferences instead.
				if (userInitiated || SecurityManager.isAuthenticated()) {
					// Share immediately
					final AgentShareTask shareTask = new AgentShareTask(new AgentShareTask.AgentShareListener() {
						@Override
						public void onShareReady(final Agent agent, final String agentRole) {
							// Branding happens only when both agent and role arrive. onError is
							// empty, so a failed share leaves the app unbranded and posts nothing.
							if (agent != null && agentRole != null) {
								// Convert to underscore separators
								final String agentRoleWithUnderscores = agentRole.replace("-", "_");

								// Apply agent branding and reload the search configuration for the new agent role
								AgentBranding.setAgentRole(agentRoleWithUnderscores);
								// The same underscored role drives both branding and search
								// configuration, so "listing-agent" becomes "listing_agent" for
								// both.
								BaseApplication.getInstance().processSearchConfiguration(agentRoleWithUnderscores, true);
								EventBus.post(new AgentEvent(agent, AgentEvent.Type.BRANDED, true));
							}
						}
						@Override
						public void onError() { }
					});
					shareTask.execute(agentId);
				} else {
					// Just save the agent id as a temporary agent id for later.
					Logger.info("Setting temporary agent ID to " + agentId);
					// All three keys go through one editor and one apply(), so they are written
					// together in the background.
					final SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
					editor.putString("agentId", agentId);
					editor.putString("agentMessageId", "1");
					editor.putString("tempAgentId", agentId);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Searches for at most one listing and posts it as a DeepLink AnnotationEvent. Any of the
	 * three link params may be absent.
	 */
	private static void handleListingDetail(final DeepLink deepLink) {
		final String agentId = deepLink.getParam("agent_id");
		final String shortCode = deepLink.getParam("short_code");
		final String mlsNum = deepLink.getParam("mls_num");

		final FilterCriteria filterCriteria = new FilterCriteria();
		// Size and cap are both 1, so only the first match is fetched.
		filterCriteria.setSearchResultsSize(1);
		filterCriteria.setMaxSearchResultsCap(1);

		// Without mls_num no MLS filter is set, and the search runs with only the size limits.
		if (!TextUtils.isEmpty(mlsNum)) {
			filterCriteria.setMlsNumber(mlsNum);
		}

		final PropertySearchWebService webservice = new PropertySearchWebService();
		webservice.setSearchCallback(new HomeAnnotationSearchCallback() {
			@Override
			public void onStarted(final FilterCriteria searchFilters) { }

			@Override
			public void onLoaded(final FilterCriteria searchFilters, final List<HomeAnnotation> annotations, final int totalResults) {
				HomeAnnotation annotation = null;

				// An empty result still posts the event, with a null annotation. A failed search
				// posts nothing.
				if (annotations.size() >= 1) {
					// Use the first result for the deep link
					annotation = annotations.get(0);
					// The link's short code and agent_id travel on the annotation. agent_id is
					// stored in the listing note field.
					annotation.setCustomerShortCode(shortCode);
					annotation.setListingNote(agentId);
				}
				EventBus.post(new AnnotationEvent(AnnotationEvent.Type.DeepLink, annotation));
			}

			@Override
			public void onFailed(final FilterCriteria searchFilters, final Exception e) { }

			@Override
			public List<HomeAnnotation> processAnnotations(final FilterCriteria searchFilters, final List<HomeAnnotation> annotationList, final int totalResults) {
				return annotationList;
			}
		});

		if (!TextUtils.isEmpty(agentId)) {
			webservice.setSponsoringAgentId(agentId);
		}

		// Set the customer short code on the url then execute the search
		String listingUrl = webservice.getBaseUrl();
		if (!TextUtils.isEmpty(shortCode)) {
			// Replaces the last path segment, so ".../listings/abc" becomes ".../listings/XYZ". A
			// URL ending in '/' gives a start equal to its length and is left unchanged.
			final int shortCodeStartPos = listingUrl.lastIndexOf(47) + 1; // forward slash
			if (shortCodeStartPos < listingUrl.length()) {
				listingUrl = listingUrl.substring(0, shortCodeStartPos) + shortCode;
				webservice.setBaseUrl(listingUrl);
			}
		}
		// Must run after setUrl so the search uses the rewritten URL.
		webservice.execute(filterCriteria);
	}

	/**
	 * Returns a listing-detail DeepLink built from capture group 1 of the first match, or null.
	 * URL patterns are tried before page patterns, which need a download. Every configured regex
	 * must define group 1, or group(1) throws.
	 */
	public static DeepLink parseDeepLinkUrl(final String url) {
		try {
			final BrandConfig brandConfig = BrandConfig.getInstance();

			// Extract the MLS number from the url if the customer website has a pattern defined
			final List<String> sfRegexList = brandConfig.getStringList("mraDeepLinkMatchingPatternUrlList");
			if (sfRegexList != null && sfRegexList.size() > 0) {
				for (final String currRegex : sfRegexList) {
					final Pattern pattern = Pattern.compile(currRegex);
					final Matcher matcher = pattern.matcher(url);
					// A find where group 1 did not take part is skipped, and the search goes on in
					// the same text.
					while (matcher.find()) {
						if (matcher.group(1) != null) {
							return new DeepLink(DeepLink.listingDetailPrefix + matcher.group(1));
						}
					}
				}
			}

			final List<String> httpRegexList = brandConfig.getStringList("mraDeepLinkMatchingPatternHttpList");
			if (httpRegexList != null && httpRegexList.size() > 0) {
				for (final String currRegex : httpRegexList) {
					// send a request to the url and match the pattern against the result html
					final String htmlResultString = MraApi.readStreamToString(BaseHttpService.create().executeRequest(url));
					Logger.info("HTML Result = " + htmlResultString);

					final Pattern pattern = Pattern.compile(currRegex);
					final Matcher matcher = pattern.matcher(htmlResultString);
					while (matcher.find()) {
						if (matcher.group(1) != null) {
							return new DeepLink(DeepLink.listingDetailPrefix + matcher.group(1));
						}
					}
				}
			}
		} catch (final AldeVexException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Check whether the listing matches the current customer short code (website)
	 * @param homeAnnotation The annotation to compare, it should have a customer short code
	 * @return true if this listing is for the current customer short code (or the listing has no short code)
	 */
	public static boolean isValidListing(final HomeAnnotation homeAnnotation) {
		// homeAnnotation must not be null. A listing without a short code matches every customer.
		if (homeAnnotation.getCustomerShortCode() == null) {
			return true;
		}

		final BrandConfig brandConfig = BrandConfig.getInstance();
		String customerShortCode = brandConfig.getString("mraCustomerShortCode");
		// mraCustomerShortCode takes precedence. mraListingUrl is read only when it is empty.
		if (!TextUtils.isEmpty(customerShortCode)) {
			return customerShortCode.equals(homeAnnotation.getCustomerShortCode());
		}

		// Otherwise take the short code from the last path segment of the listing url
		String listingUrl = brandConfig.getString("mraListingUrl");
		if (listingUrl != null) {
			// ".../site/ABC" gives "ABC". A URL ending in '/' yields no code and falls through to
			// false.
			final int shortCodeStartPos = listingUrl.lastIndexOf("/") + 1;
			if (shortCodeStartPos < listingUrl.length()) {
				customerShortCode = listingUrl.substring(shortCodeStartPos);
				return customerShortCode.equals(homeAnnotation.getCustomerShortCode());
			}
		}

		// No short code to compare against
		return false;
	}
}

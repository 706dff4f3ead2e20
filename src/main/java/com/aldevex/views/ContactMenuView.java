/*
 * Builds a configurable contact and account menu inside a ScrollView, driven by a brand
 * configuration Bundle. refreshBranding reads the agent values from shared preferences, picks the
 * menu bundle and inflates its layout. It then runs setupButtons, which maps each "buttonList"
 * entry onto a layout button or a newly created one and records that entry's parameters in
 * buttonParameters under the view id. Taps come back through onClick, which finds those parameters
 * and dispatches in handleButtonClick by ContactMenuOption; most actions are posted to EventBus
 * rather than handled here. Selection state and the my-account mode survive rebuilds and are saved
 * in the instance-state Bundle, and the view acts as its own LifecycleOwner so that LiveData
 * observers follow window attachment.
 */
package com.aldevex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.MraApi;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.models.ShareOptions;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.MlsSwitcher;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.RateAppDialog;
import com.aldevex.util.RuntimeConfigUtil;
import com.aldevex.util.ShareUtil;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.viewmodel.MapActivityViewModel;
import com.aldevex.widgets.WebImage;

import events.EventBus;

import event.Event;

import app.agent2.AgentBranding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import app.brand.BrandConfig;
import app.brand.FeatureFlags;

import tasks.ShareRequest;
import tasks.TaskUtils;


/**
 * ContactMenuView is the contact menu UI.
 * <p>
 * All UI elements are optional.  The contact menu bundle defines the views that are present on this
 * screen.  Additional per-button and per-element information is also set from the bundle.
 */
public class ContactMenuView extends ScrollView implements OnClickListener, LifecycleOwner
{
	private static final String logTag = ContactMenuView.class.getSimpleName();

	View selectedView;				// currently selected button
	boolean isMyAccountMenu;		// are we displaying the "my account" version?
	/**
	 * Read from the "agentId" preference in refreshBranding and null when unset; setupButton hides
	 * FindAnAgent when it is non-empty, and refreshBranding only adjusts the agent header when it
	 * is non-null.
	 */
	String agentId;
	/**
	 * Read with an empty-string default, so bindAgentInfo and the share calls never receive null
	 * from this field.
	 */
	String agentName;
	/**
	 * The selectable option now highlighted; handleButtonClick ignores a tap on the option equal
	 * to this one, and refreshBranding re-highlights it after rebuilding the layout.
	 */
	ContactMenuOption selectedOption;
	/**
	 * Maps view id to that button's Bundle. Only buttons that setupButton made visible and wired
	 * are stored here, so onClick drops taps on any other id. setupButtons replaces the map on
	 * every rebuild.
	 */
	SparseArray<Bundle> buttonParameters;
	/**
	 * The latest share task; shareApp checks it before starting another, so only one share request
	 * runs at a time.
	 */
	ShareRequest shareRequest;
	/**
	 * Created in the constructor before refreshBranding runs, set to RESUMED on attach and
	 * DESTROYED on detach.
	 */
	protected LifecycleRegistry lifecycleRegistry;

	/**
	 * Fires for every preference key, but only the four agent keys below trigger a full
	 * refreshBranding rebuild.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		private void refresh() {
			refreshBranding();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Logger.debug("onSharedPreferenceChanged%s", key);
			if ("agentId".equals(key) || "agentLogo".equals(key) || "agentMlsLogo".equals(key) || "agentPhoto".equals(key)) {
				Logger.debug("AgentBranding: onSharedPreferenceChanged%s", key);
				// refreshBranding removes and inflates views, so a callback that arrives on
				// another thread is posted to the main looper; on the main thread it runs inline.
				if (Looper.myLooper() != Looper.getMainLooper() && getContext() != null) {
					new Handler(getContext().getMainLooper()).post(this::refresh);
				} else {
					refresh();
				}
			}
		}
	};

	/**
	 * Hides or shows the agent header and the find-agent button together; a view missing from the
	 * current layout is skipped.
	 */
	private void updateAgentHeader(boolean isHidden) {
		View agentHeader = findViewById(R.id.agent_header);
		if (agentHeader != null) {
			agentHeader.setVisibility(isHidden ? View.GONE : View.VISIBLE);
		}
		View findAgentBtn = findViewById(R.id.btn_find_agent);
		if (findAgentBtn != null) {
			findAgentBtn.setVisibility(isHidden ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Requires the inflated layout to contain btn_favorites as a Button; refreshBranding calls
	 * this from a LiveData observer on each brand-name change.
	 */
	private static void setFavoritesButtonText(ViewGroup view, String text) {
		((Button) view.findViewById(R.id.btn_favorites)).setText(text);
	}

	/**
	 * Walks "buttonList" in configuration order and stops at the first matching standard button
	 * whose view is VISIBLE. Hidden or absent views are passed over, so a later entry with the
	 * same function can still match. With performAction the full click handler runs; otherwise
	 * only the highlight and selectedOption change.
	 */
	private void selectButton(ContactMenuOption option, boolean performAction) {
		Bundle menuBundle = getMenuBundle(BrandConfig.getInstance());
		ArrayList<Bundle> buttonArray = menuBundle.getParcelableArrayList("buttonList");
		if (buttonArray != null) {
			for (Bundle buttonParams : buttonArray) {
				String functionName = buttonParams.getString("buttonFunction");
				// valueOf throws for a function name not in ContactMenuOption or a missing one;
				// such entries are skipped as non-standard buttons.
				ContactMenuOption buttonOption;
				try {
					buttonOption = ContactMenuOption.valueOf(functionName);
				} catch (IllegalArgumentException | NullPointerException ex) {
					// ignore, not a standard button
					continue;
				}
				// A null option matches any standard button. For example, reselectButton with
				// nothing selected passes null, and the first visible standard button in the list
				// is chosen.
				if (option == null || buttonOption == option) {
					View btn = findViewById(buttonParams.getInt("buttonId"));
					if (btn != null && btn.getVisibility() == View.VISIBLE) {
						if (performAction) {
							handleButtonClick(btn, buttonParams);
						} else {
							selectedOption = buttonOption;
							setSelectedButton(btn);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Secondary option types are created in code by createSecondaryButton; all other types must
	 * already exist in the inflated layout under buttonId. The rule-based hiding below runs before
	 * the isHidden check, and any early return leaves the button out of buttonParameters, so its
	 * taps are ignored.
	 */
	private void setupButton(Bundle buttonInfo) {
		int buttonId = buttonInfo.getInt("buttonId");
		boolean isHidden = buttonInfo.getBoolean("isHidden");
		String function = buttonInfo.getString("buttonFunction");
		String title = buttonInfo.getString("buttonTitle");
		String text = buttonInfo.getString("buttonSubTitle");

		try {
			// A null function makes valueOf throw NullPointerException, which is not caught here;
			// setupButtons catches and logs it. An unknown name throws IllegalArgumentException,
			// caught at the end.
			ContactMenuOption buttonType = ContactMenuOption.valueOf(function);
			View btn;
			if (buttonType.isSecondary()) {
				btn = createSecondaryButton(buttonInfo, buttonType);
			} else {
				btn = findViewById(buttonId);
			}
			// Null when createSecondaryButton skipped an empty title or when the layout has no
			// view with this id.
			if (btn == null) {
				return;
			}

			if (buttonType == ContactMenuOption.CallAgency && !PhoneUtils.hasPhone()) {
				// Device does not support phone calls, hide call agency button.
				btn.setVisibility(View.GONE);
				return;
			}

			ContactMenuOption findAnAgentOption = ContactMenuOption.FindAnAgent;
			// With an agent already set, and that agent not an office agent, the find-agent entry
			// is hidden and any selection pointing at it is dropped.
			if (buttonType == findAnAgentOption && !TextUtils.isEmpty(agentId) && !AgentBranding.isOfficeAgent()) {
				// Hide find-an-agent button when an agent is already set.
				btn.setVisibility(View.GONE);
				if (selectedOption == findAnAgentOption) {
					clearSelection();
				}
				return;
			}

			if (buttonType == ContactMenuOption.ShareApp && BrandConfig.getInstance().getBoolean("mraDisableIdx")) {
				// Hide share app button if IDX is disabled.
				btn.setVisibility(View.GONE);
				return;
			}

			// A hidden entry keeps its inflated visibility and gets no click listener or parameter
			// entry.
			if (isHidden) {
				return;
			}

			if (btn instanceof TextView) {
				if (!TextUtils.isEmpty(title)) {
					((TextView)btn).setText(title);
				}
				// Runs after setText, so when the title is empty appendSubtitle appends to the
				// text the layout already gave the button.
				if (!TextUtils.isEmpty(text)) {
					// Append the subtitle to the button text.
					appendSubtitle((TextView)btn, title, text);
				}
			}
			// The enclosing ConstraintLayout row is made visible too, so a button inside a row
			// that starts hidden in the layout can appear.
			if (btn.getParent() instanceof ConstraintLayout) {
				ConstraintLayout layout = (ConstraintLayout)(btn.getParent());
				layout.setVisibility(View.VISIBLE);
			}
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
			// onClick looks this Bundle up by the tapped view's id, so buttonId must equal the
			// view's id; createSecondaryButton guarantees this through setId.
			buttonParameters.put(buttonId, buttonInfo);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			// ignore, not a standard button
		}
	}

	/**
	 * Keeps exactly one view in the selected state by clearing the old one before marking the new
	 * one.
	 */
	private void setSelectedButton(View btn) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = btn;
		btn.setSelected(true);
	}

	/**
	 * Asks for confirmation only when mraConfirmUserLogout is set; the analytics event is recorded
	 * on the tap, before and regardless of the dialog answer.
	 */
	protected boolean logout(Bundle buttonInfo) {
		BrandConfig brandConfig = BrandConfig.getInstance();
		if (brandConfig.getBoolean("mraConfirmUserLogout")) {
			new AlertDialog.Builder(getContext()).setTitle("Logout?").setMessage("Are you sure you want to logout?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					postMenuOption(ContactMenuOption.Logout);
				}
			}).setNegativeButton("No", null).create().show();
		} else {
			postMenuOption(ContactMenuOption.Logout);
		}
		HsAnalytics.trackSimpleEvent("menu", "log out");
		return true;
	}

	/**
	 * For selectable types, the keyboard is hidden and the highlight and selectedOption are
	 * updated before the action runs, and a repeat tap on the current option returns at once. Most
	 * cases call a helper and return; LaunchMatrix and the document-style options break out of the
	 * switch to postWidgetAction. Any exception, including valueOf on a missing function, is
	 * logged with the button's view id.
	 */
	protected void handleButtonClick(View btn, Bundle buttonInfo) {
		try {
			String function = buttonInfo.getString("buttonFunction");
			ContactMenuOption buttonType = ContactMenuOption.valueOf(function);
			if (buttonType.isSelectable()) {
				if (buttonType == selectedOption) {
					return;
				}
				KeyboardUtils.hideKeyboard(btn);
				setSelectedButton(btn);
				selectedOption = buttonType;
			}
			switch(buttonType) {
				case CallOffice:
					callAgent(buttonInfo);
					return;
				case CallAgency:
					callAgency(buttonInfo);
					return;
				case EmailOffice:
					emailAgent(buttonInfo);
					return;
				case EmailAgency:
					emailAgency(buttonInfo);
					return;
				case SavedSearches:
				case EditableSavedSearches:
					openSavedSearches(buttonInfo);
					return;
				case Favorites:
					openFavorites(buttonInfo);
					return;
				case HSContacts:
				case MyContacts:
					openMyContacts(buttonInfo);
					return;
				case MyListings:
					openMyListings(buttonInfo);
					return;
				case HiddenListings:
					openHiddenListings(buttonInfo);
					return;
				case AgentRoster:
					openAgentRoster(buttonInfo);
					return;
				case BookAShowing:
					openBookAShowing(buttonInfo);
					return;
				case MortgageCalculator:
					openMortgageCalculator(buttonInfo);
					return;
				case Search:
					openSearch(buttonInfo);
					return;
				case SearchNearby:
					openSearchNearby(buttonInfo);
					return;
				case HomeSpotter:
					openHomeSpotter(buttonInfo);
					return;
				case ShareApp:
					shareApp(buttonInfo);
					return;
				case RateApp:
					rateApp(buttonInfo);
					return;
				case AppSuggestions:
					openAppSuggestions();
					return;
				case BillingIssues:
					openBillingIssues();
					return;
				case AppFeedback:
					openAppFeedback(buttonInfo);
					return;
				case FindAnAgent:
					openFindAnAgent(buttonInfo);
					return;
				case MlsCarts:
					openMlsCarts(buttonInfo);
					return;
				case Intercom:
					emailClientSupport(buttonInfo);
					return;
				case Logout:
					logout(buttonInfo);
					return;
				case Messages:
				case Chat:
					openChat(buttonInfo);
					return;
				case ContactUs:
					openContactUs(buttonInfo);
					return;
				// Records its own analytics, then falls through to postWidgetAction, which marks
				// the Action as the LaunchMatrix kind.
				case LaunchMatrix:
					HashMap<String, String> params = new HashMap<>();
					params.put("source", "menu");
					HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperties("Connect Launched Matrix", params));
					break;
				case ShowDisclosure:
				case ShowEula:
				case ShowPrivacyPolicy:
				case ShowTermsOfUse:
				// These carry no handler of their own; postWidgetAction builds their Action from
				// the button or the brand configuration.
				case WebAction:
					break;
				// Options without a case here do nothing beyond the selection change above.
				default:
					return;
			}
			postWidgetAction(buttonInfo, buttonType);
		} catch (Exception ex) {
			Logger.exception(ex, "Error handling action for contact button ID %s", btn.getId());
		}
	}

	protected boolean openMlsCarts(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.MlsCarts);
		HsAnalytics.trackLabeledEvent("mls integration", "access carts", "from mls menu");
		return true;
	}

	protected boolean openMortgageCalculator(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.MortgageCalculator);
		HsAnalytics.trackLabeledEvent("mortgage calculator", "open mortgage calculator", "from menu");
		HashMap<String, String> params = new HashMap<>();
		params.put("source", "menu");
		HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperties("Connect Mortgage Calculator Opened", params));
		return true;
	}

	protected boolean openMyContacts(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.MyContacts);
		return true;
	}

	/**
	 * A "userRole" of idxMember or listHubMember in the button Bundle posts MyListingsIdx without
	 * analytics; any other role, or none, posts MyListings and tracks the event.
	 */
	protected boolean openMyListings(Bundle buttonInfo) {
		String userRole = buttonInfo.getString("userRole");
		if (userRole != null && (userRole.equals("idxMember") || userRole.equals("listHubMember"))) {
			postMenuOption(ContactMenuOption.MyListingsIdx);
		} else {
			postMenuOption(ContactMenuOption.MyListings);
			HsAnalytics.trackSimpleEvent("menu", "my listings");
		}
		return true;
	}

	protected boolean rateApp(Bundle buttonInfo) {
		RateAppDialog.showRateAppDialog(getContext());
		return false;
	}

	/**
	 * The analytics event depends on whether any MraApi integration is enabled; the menu option is
	 * posted either way.
	 */
	protected boolean openSavedSearches(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.SavedSearches);
		if (MraApi.getShared().isAnyApiEnabled()) {
			HsAnalytics.trackLabeledEvent("mls integration", "access saved searches", "from mls menu");
			HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeOnly("Connect MLS Saved Search List Accessed"));
		} else {
			HsAnalytics.trackLabeledEvent("account", "access saved searches", "from menu");
		}
		return true;
	}

	protected boolean openSearch(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.Search);
		return true;
	}

	protected boolean openSearchNearby(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.SearchNearby);
		HsAnalytics.trackLabeledEvent("search", "select current location", "from menu search nearby");
		return true;
	}

	/**
	 * Takes one of three paths: with chat enabled it posts ShareApp; with a customer short code it
	 * runs a ShareRequest and shares once the options arrive; otherwise it shares at once with
	 * null options. The analytics label depends on the agent role and is recorded on every path
	 * except the early return.
	 */
	protected boolean shareApp(Bundle buttonInfo) {
		BrandConfig brandConfig = BrandConfig.getInstance();
		if (brandConfig.getBoolean("mraEnableChat")) {
			postMenuOption(ContactMenuOption.ShareApp);
		} else if (brandConfig.hasValue("mraCustomerShortCode")) {
			// Skip if a share request is already running.
			if (TaskUtils.isRunning(shareRequest, false)) {
				return false;
			}
			// Request new share options.
			shareRequest = new ShareRequest(agentId, new ShareRequest.Callback() {
				// The callback reads agentId and agentName when it fires, so a refreshBranding
				// that runs before the options arrive changes the values shared.
				@Override
				public void onOptionsReceived(ShareOptions shareOptions) {
					ShareUtil.shareApp(getContext(), shareOptions, agentId, agentName, "menu");
				}
			});
			ShareUtil.shareOrRunTask(getContext(), agentId, agentName, null, shareRequest);
		} else {
			ShareUtil.shareApp(getContext(), null, agentId, agentName, "menu");
		}
		HsAnalytics.trackLabeledEvent("menu", "open share this app", AgentBranding.isAgentRole() ? "agent sharing" : "consumer sharing");
		return false;
	}

	/**
	 * Maps the option to an analytics label and a brand-config key. For example, ShowPrivacyPolicy
	 * with no "buttonAction" takes its action from mraPrivacyPolicyUrl and tracks "privacy
	 * policy". ShowDisclosure, WebAction and LaunchMatrix set a null label, so they post the
	 * Action with no simple analytics event.
	 */
	protected boolean postWidgetAction(Bundle buttonInfo, ContactMenuOption buttonType) {
		String action = "";
		String label = "terms of use";
		String key = null;
		switch (buttonType) {
			case ShowTermsOfUse:
				label = "terms of use";
				key = "mraTermsOfUseUrl";
				break;
			case ShowPrivacyPolicy:
				label = "privacy policy";
				key = "mraPrivacyPolicyUrl";
				break;
			case ShowDisclosure:
				label = null;
				key = "mraDisclosureUrl";
				break;
			case ShowEula:
				key = "EULA";
				break;
			default:
				label = null;
				break;
		}
		// A missing title falls back to the option's default string resource, so the Action always
		// carries a title.
		String title = buttonInfo.getString("buttonTitle", null);
		if (title == null) {
			title = getResources().getString(buttonType.getDefaultButtonText());
		}
		action = buttonInfo.getString("buttonAction", "");
		// The button's own "buttonAction" takes priority; the config value is used only when a key
		// was chosen and the button gave no action. A WebAction without "buttonAction" keeps an
		// empty action.
		if (key != null && TextUtils.isEmpty(action)) {
			action = BrandConfig.getInstance().getString(key);
		}
		Action widgetAction = new Action(action, action, title, buttonType == ContactMenuOption.LaunchMatrix);
		EventBus.post(new WidgetActionEvent(widgetAction));
		if (label != null) {
			HsAnalytics.trackSimpleEvent("menu", label);
		}
		return false;
	}

	/**
	 * Rebuilds the whole menu from scratch. When no menu bundle exists, nothing is removed and the
	 * current views stay. The agent fields are read first because setupButton depends on agentId.
	 * Buttons are set up before updateButtonVisibility and selectButton because both of those work
	 * from buttonParameters and from current visibility.
	 */
	public void refreshBranding()
	{
		final SharedPreferences sharedPref = BaseApplication.getSharedPrefs();
		agentId = sharedPref.getString("agentId", null);
		agentName = sharedPref.getString("agentName", "");

		BrandConfig brand = BrandConfig.getInstance();
		Bundle menuBundle = getMenuBundle(brand);
		if (menuBundle != null) {
			// Removing the children fires onViewRemoved, which unregisters the preference
			// listener; inflating the new layout fires onViewAdded, which registers it again.
			removeAllViews();
			ViewGroup layout = inflateLayout(menuBundle);

			// The observer is bound to this view's lifecycle, so it receives values only while the
			// view is attached (RESUMED), and it is removed on DESTROYED. Each rebuild adds a new
			// observer.
			RuntimeConfigUtil.INSTANCE.getStringLiveData(R.string.account_brand_name).observe(this, text -> setFavoritesButtonText(layout, text));

			boolean showEquitable = menuBundle.getBoolean("mraShowEqualHousingIcon");
			View equalHousingIcon = findViewById(R.id.equal_housing_icon);
			if (equalHousingIcon != null) {
				equalHousingIcon.setVisibility(showEquitable ? VISIBLE : GONE);
			}

			// setup buttons
			setupButtons(menuBundle);
			// Passes the stored mode back in so that freshly built buttons get the same my-account
			// filtering as before the rebuild.
			updateButtonVisibility(isMyAccountMenu);
			// Restores only the highlight; passing false avoids re-running the selected action on
			// every rebuild.
			if (selectedOption != null) {
				selectButton(selectedOption, false);
			}
			// Load logo
			updateLogo();

			// office
			Bundle office = menuBundle.getBundle("officeInfo");
			if (office != null && brand.getBoolean("mraOfficeBrandingEnabled")) {
				setOfficeInfo(office);
			}
			// Agent info
			Bundle agentInfo = menuBundle.getBundle("agentInfo");
			if (agentInfo != null) {
				bindAgentInfo(sharedPref, agentInfo);
			}
			// agent header
			if (brand.getBoolean("mraOfficeBrandingEnabled") && agentId != null) {
				updateAgentHeader(!AgentBranding.isOfficeAgent());
			}
		}
	}

	/**
	 * The enum value itself is the event; whatever subscribes to ContactMenuOption on the bus
	 * performs the navigation.
	 */
	void postMenuOption(ContactMenuOption option) {
		EventBus.post(option);
	}

	/**
	 * Tablet only. Clearing selectedOption first stops handleButtonClick from treating the
	 * re-selection as a repeat tap, so the action runs again; a null prior selection picks the
	 * first visible standard button.
	 */
	public void reselectButton()
	{
		if (BaseApplication.isTablet()) {
			ContactMenuOption option = selectedOption;
			clearSelection();
			selectOptionWithAction(option);
		}
	}

	public void selectOptionWithAction(ContactMenuOption option)
	{
		selectButton(option, true);
	}

	/**
	 * The info Bundle maps each field to a view id, where 0 means the layout has no such view; the
	 * displayed values come from shared preferences. The container and edit-profile views are
	 * shown and wired only for branded apps or agent roles.
	 */
	protected void bindAgentInfo(SharedPreferences sharedPref, Bundle info) {
		if (AgentBranding.isAppBranded() || AgentBranding.isAgentRole()) {
			// show agent info container
			View container = findViewById(R.id.agent_info_container);
			if (container != null) {
				container.setVisibility(View.VISIBLE);
				container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						postMenuOption(ContactMenuOption.ShowAgentProfile);
					}
				});
			}

			// wire up edit profile button
			View btnEditProfile = findViewById(R.id.btn_edit_profile);
			if (btnEditProfile != null) {
				btnEditProfile.setVisibility(View.VISIBLE);
				btnEditProfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						postMenuOption(ContactMenuOption.EditProfile);
					}
				});
			}
		}

		// Bind the agent name
		int viewId = info.getInt("agentName");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(agentName);
				if (info.containsKey("agentNameColor")) {
					txtView.setTextColor(info.getInt("agentNameColor", Color.WHITE));
				}
			}
		}

		// Bind the office name
		viewId = info.getInt("officeName");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				String officeName = sharedPref.getString("agentOfficeName", "");
				String cityName = sharedPref.getString("agentCityName", "");
				String stateName = sharedPref.getString("agentStateName", "");
				// Both parts must be present and the feature flag off; for example "Springfield"
				// and "IL" give "Springfield, IL", while an empty state gives null.
				String cityState = (!cityName.isEmpty() && !stateName.isEmpty() && !FeatureFlags.isCityStateHidden() ? cityName + ", " + stateName : null);
				// An empty office name shows cityState alone, which may be null and then hides the
				// view. Otherwise the office name is shown, with cityState on a second line when
				// it exists and differs, e.g. "Oak Office\nSpringfield, IL".
				String officeText = (TextUtils.isEmpty(officeName) ? cityState : (cityState != null && !officeName.equals(cityState) ? officeName + "\n" + cityState : officeName));
				if (!TextUtils.isEmpty(officeText)) {
					txtView.setVisibility(View.VISIBLE);
					txtView.setText(officeText);
					if (info.containsKey("agentNameColor")) {
						txtView.setTextColor(info.getInt("agentNameColor", Color.WHITE));
					}
				} else {
					txtView.setVisibility(View.GONE);
				}
			}
		}

		// Bind the license number
		TextView licenseView = findViewById(R.id.agent_license_number);
		if (licenseView != null) {
			String licenseNumber = sharedPref.getString("agentLicenseNumber", "");
			if (!TextUtils.isEmpty(licenseNumber)) {
				licenseView.setVisibility(View.VISIBLE);
				licenseView.setText(licenseNumber);
				if (info.containsKey("agentNameColor")) {
					licenseView.setTextColor(info.getInt("agentNameColor", Color.WHITE));
				}
			} else {
				licenseView.setVisibility(View.GONE);
			}
		}

		// Load MlsLogo
		boolean hasMlsLogo = false;
		viewId = info.getInt("agentMlsLogo");
		if (viewId != 0) {
			View view = findViewById(viewId);
			if (view != null && view instanceof WebImage && !TextUtils.isEmpty(sharedPref.getString("agentMlsLogo", ""))) {
				view.setVisibility(View.VISIBLE);
				String url = sharedPref.getString("agentMlsLogo", "");
				((WebImage)view).setImageUrl(url);
				hasMlsLogo = true;
			}
		}

		// Load Photo
		viewId = info.getInt("agentPhoto");
		if (viewId != 0) {
			View view = findViewById(viewId);
			if (view != null && view instanceof WebImage) {
				WebImage webImage = findViewById(viewId);
				String url = sharedPref.getString("agentPhoto", "");
				if (webImage != null) {
					webImage.setVisibility(View.VISIBLE);
					webImage.setImageUrl(url);
					// Without an MLS logo, the photo is centred horizontally, its LEFT_OF anchor
					// is cleared by passing 0, and its right margin is zeroed. Unlike the logo,
					// the photo view is made visible even when the "agentPhoto" preference is
					// empty.
					if (!hasMlsLogo && webImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
						// move Photo to be horizontally centered.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)webImage.getLayoutParams();
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						params.addRule(RelativeLayout.LEFT_OF, 0);
						params.rightMargin = 0;
						webImage.setLayoutParams(params);
					}
				}
			}
		}

		// Load Logo
		viewId = info.getInt("agentLogo");
		if (viewId != 0) {
			View view = findViewById(viewId);
			if (view != null && view instanceof WebImage) {
				String url = sharedPref.getString("agentLogo", "");
				// An empty logo URL leaves the view at its layout visibility instead of showing an
				// empty image.
				if (!TextUtils.isEmpty(url)) {
					view.setVisibility(View.VISIBLE);
					// Load the image
					((WebImage)view).setImageUrl(url);
				}
			}
		}
	}

	/**
	 * Re-applies only the office block, under the same conditions refreshBranding uses, without
	 * rebuilding the layout.
	 */
	public void refreshOfficeInfo()
	{
		BrandConfig brandConfig = BrandConfig.getInstance();
		Bundle restoredBundle = null;
		Bundle menuBundle = getMenuBundle(brandConfig);
		if (menuBundle != null) {
			restoredBundle = menuBundle.getBundle("officeInfo");
			if (restoredBundle != null && brandConfig.getBoolean("mraOfficeBrandingEnabled")) {
				setOfficeInfo(restoredBundle);
			}
		}
	}

	/**
	 * Does nothing on phones or in agent-access-only mode, and then the isMyAccountMenu field also
	 * keeps its previous value. Only buttons already in buttonParameters are touched; each is set
	 * to GONE or VISIBLE according to the mode.
	 */
	public void updateButtonVisibility(boolean isMyAccountMenu) {

		if (!BaseApplication.isTablet() || BrandConfig.getInstance().getBoolean("mraAgentAccessOnly")) {
			return;
		}

		// Hide hidden listings button for agent apps or when hidden listings are not supported.
		boolean hideHiddenListings = AgentBranding.isAgentRole() || !BrandConfig.getInstance().supportsHiddenListings();

		for (int bpIndex = 0; bpIndex < buttonParameters.size(); bpIndex++) {
			Bundle buttonInfo = buttonParameters.valueAt(bpIndex);
			if (buttonInfo == null) {
				continue;
			}

			try {
				int buttonId = buttonInfo.getInt("buttonId");
				String function = buttonInfo.getString("buttonFunction");
				View btn = findViewById(buttonId);
				ContactMenuOption buttonType = ContactMenuOption.valueOf(function);
				boolean myHidden = false;
				if (btn != null) {
					if (isMyAccountMenu) {
						// In account mode, non-selectable buttons always show. Selectable
						// Favorites and both saved-search types show, and selectable
						// HiddenListings shows only when hideHiddenListings is false; every other
						// selectable button is hidden.
						myHidden = buttonType.isSelectable() && buttonType != ContactMenuOption.Favorites &&
								buttonType != ContactMenuOption.EditableSavedSearches &&
								buttonType != ContactMenuOption.SavedSearches &&
								(buttonType != ContactMenuOption.HiddenListings || hideHiddenListings);
						btn.setVisibility(myHidden ? View.GONE : View.VISIBLE);
					} else {
						// Outside account mode, exactly these four account options are hidden and
						// every other registered button is shown.
						myHidden = buttonType == ContactMenuOption.Favorites || buttonType == ContactMenuOption.HiddenListings ||
								buttonType == ContactMenuOption.EditableSavedSearches || buttonType == ContactMenuOption.SavedSearches;
						btn.setVisibility(myHidden ? View.GONE : View.VISIBLE);
					}
				}
			} catch(IllegalArgumentException ex) {
				ex.printStackTrace();
				// ignore, not a standard button
			}
		}
		// Stored after the loop so that refreshBranding can reapply the same mode to a rebuilt
		// layout.
		this.isMyAccountMenu = isMyAccountMenu;
	}

	public void selectOptionWithoutAction(ContactMenuOption option)
	{
		selectButton(option, false);
	}

	/**
	 * The span starts at the end of the title, so it colours the separating space as well as the
	 * subtitle. For example, "Call" plus "Office" gives "Call Office" with the span covering
	 * indices 4 to 11.
	 */
	void appendSubtitle(TextView txtView, String txt, String subTitle) {
		if (TextUtils.isEmpty(txt)) {
			txt = txtView.getText().toString();
		}
		CharSequence text = txt + " " + subTitle;

		// Apply the span to the subtitle
		int textColor = ContextCompat.getColor(getContext(), R.color.default_text_light_color);
		ForegroundColorSpan span = new ForegroundColorSpan(textColor);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(span, txt.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtView.setText(spannableString);
	}

	/**
	 * Only the option is cleared; the previously highlighted view keeps its selected state until
	 * setSelectedButton replaces it.
	 */
	public void clearSelection() {
		selectedOption = null;
	}

	/**
	 * Uses the mraContactLogo resource id when it is non-zero; otherwise it tries logo_contact and
	 * then logo, ignoring a failure to load the first. In refreshBranding, setOfficeInfo runs
	 * afterwards and can override the visibility set here.
	 */
	protected void updateLogo() {
		ImageView logoImgView = findViewById(R.id.logo);
		if (logoImgView != null) {
			// look for resource id first.
			int resourceId = BrandConfig.getInstance().getInt("mraContactLogo");
			if (resourceId != 0) {
				logoImgView.setImageResource(resourceId);
			} else {
				// check for logo_contact.
				Drawable drawable = null;
				try {
					drawable = ContextCompat.getDrawable(getContext(), R.drawable.logo_contact);
				} catch (Exception ex) {
					// ignore
				}
				if (drawable == null) {
					drawable = ContextCompat.getDrawable(getContext(), R.drawable.logo);
				}
				if (drawable != null) {
					logoImgView.setImageDrawable(drawable);
				}
			}
			if (AgentBranding.isAppBranded() || AgentBranding.isAgentRole()) {
				logoImgView.setVisibility(View.GONE);
			} else {
				logoImgView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A fresh SparseArray drops ids left from the previous layout. Each entry is guarded on its
	 * own, so one bad entry is logged and the remaining buttons are still set up.
	 */
	protected void setupButtons(Bundle menu) {
		// setup buttons
		buttonParameters = new SparseArray<>();
		ArrayList<Bundle> buttonArray = menu.getParcelableArrayList("buttonList");
		if (buttonArray != null) {
			for (Bundle buttonInfo : buttonArray) {
				try {
					setupButton(buttonInfo);
				} catch (Exception ex) {
					Logger.error(ex, "Error setting up contact menu buttons");
				}
			}
		}
	}

	@NonNull
	@Override
	public Lifecycle getLifecycle()
	{
		return lifecycleRegistry;
	}

	public ContactMenuOption getSelectedButtonType() {
		return selectedOption;
	}

	public ContactMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.contactInfoViewStyle);
	}

	/**
	 * lifecycleRegistry must exist before refreshBranding, since refreshBranding observes LiveData
	 * with this view as the lifecycle owner.
	 */
	public ContactMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		lifecycleRegistry = new LifecycleRegistry(this);
		refreshBranding();
	}

	/**
	 * A "menuLayout" of 0 selects the agent or default layout by branding. Because a parent is
	 * passed, inflate attaches the layout to this view and returns this view itself, not the
	 * inflated child.
	 */
	protected ViewGroup inflateLayout(Bundle menu) {
		int menuResId = menu.getInt("menuLayout");
		if (menuResId == 0) {
			menuResId = AgentBranding.isAppBranded() ? R.layout.contact_menu_agent : R.layout.contact_menu;
		}
		return (ViewGroup)ScrollView.inflate(this.getContext(), menuResId, this);
	}

	/**
	 * Builds a single-line, ellipsized row button styled from dimension and colour resources and
	 * appends it to contact_app_list. It starts GONE; setupButton shows it unless the entry is
	 * hidden. Without that list it is still returned, but it is never attached to the view tree.
	 */
	View createSecondaryButton(Bundle buttonInfo, ContactMenuOption buttonType) {
		int buttonId = buttonInfo.getInt("buttonId");
		String title = buttonInfo.getString("buttonTitle");
		if (title == null) {
			title = getResources().getString(buttonType.getDefaultButtonText());
		}

		// Don't create button if text is empty.
		if (TextUtils.isEmpty(title)) {
			return null;
		}

		// Get button and row characteristics.
		Resources res = getResources();
		int height = res.getDimensionPixelSize(R.dimen.contact_secondary_row_height);
		int paddingLeft = res.getDimensionPixelSize(R.dimen.contact_secondary_row_left_padding);
		int paddingRight = res.getDimensionPixelSize(R.dimen.contact_secondary_row_right_padding);
		ColorStateList textColor = ContextCompat.getColorStateList(getContext(), R.color.contact_app_row_text_color);
		int textSize = res.getDimensionPixelSize(R.dimen.contact_secondary_text_size);
		int selector = R.color.transparent;

		// Create the layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

		// Create the button and set attributes.
		Button button = new Button(getContext());
		button.setId(buttonId);
		button.setLayoutParams(params);
		button.setBackgroundResource(selector);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		button.setMaxLines(1);
		button.setPadding(paddingLeft, 0, paddingRight, 0);
		button.setText(title);
		button.setTextColor(textColor);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second time.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setVisibility(View.GONE);
		Typeface typeFace = ResourcesCompat.getFont(getContext(), R.font.default_font);
		button.setTypeface(typeFace);

		// Remove any outline drawable the OS may create.
		button.setOutlineProvider(null);

		// Add to view.
		ViewGroup appList = findViewById(R.id.contact_app_list);
		if (appList != null) {
			appList.addView(button);
		}

		return button;
	}

	/**
	 * The branded bundle is used only when branded menus are not disabled, the app is
	 * agent-branded, and that bundle exists; otherwise the standard bundle is returned, which may
	 * be null.
	 */
	protected Bundle getMenuBundle(BrandConfig brand) {
		boolean skipBranded = (brand.isBrandedMenuDisabled() || !AgentBranding.isAppBranded());
		if (skipBranded == false) {
			Bundle menuBundle = brand.getBundle("mraContactMenuBranded");
			if (menuBundle != null) {
				return menuBundle;
			}
		}
		return brand.getBundle("mraContactMenu");
	}

	protected boolean openAgentRoster(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.AgentRoster);
		HsAnalytics.trackSimpleEvent("agent roster", "open agent roster");
		return true;
	}

	/**
	 * Signals the feedback request through the MapActivityViewModel of the view tree's
	 * ViewModelStoreOwner; setting a new Event notifies that model's observers.
	 */
	protected boolean openAppFeedback(Bundle buttonInfo) {
		ViewModelStoreOwner owner = ViewTreeViewModelStoreOwner.get(ContactMenuView.this);
		ViewModelProvider provider = new ViewModelProvider(owner);
		MapActivityViewModel model = provider.get(MapActivityViewModel.class);
		model.getAppFeedbackEvent().setValue(new Event<>(true));
		return false;
	}

	/**
	 * The user id comes from "uuid", falling back to "mraAgentId". Without a stored email, an
	 * address is formatted from that id. The UserVoice config hides contact-us and the knowledge
	 * base, sets the forum only when its id is non-zero, and identifies the user only when both id
	 * and full name are present. It is initialised before launch.
	 */
	protected boolean openAppSuggestions() {
		final SharedPreferences sharedPref = BaseApplication.getSharedPrefs();
		String agentId = sharedPref.getString("uuid", "");
		if (TextUtils.isEmpty(agentId)) {
			agentId = sharedPref.getString("mraAgentId", "");
		}
		String fullName = sharedPref.getString("fullName", "");
		String email = sharedPref.getString("email", "");
		if (TextUtils.isEmpty(email)) {
			email = String.format(Locale.getDefault(), "hsuser-%s@mailinator.com", agentId);
		}

		BrandConfig brand = BrandConfig.getInstance();
		String forumURL = brand.getString("mraUserVoiceUrl");
		int forumId = brand.getInt("mraUserVoiceForumId");
		Config config = new Config(forumURL);
		config.setShowContactUs(false);
		config.setShowKnowledgeBase(false);
		if (forumId != 0) {
			config.setForumId(forumId);
		}
		if (!TextUtils.isEmpty(agentId) && !TextUtils.isEmpty(fullName)) {
			config.identifyUser(agentId, fullName, email);
		}
		UserVoice.init(config, getContext());
		UserVoice.launchUserVoice(getContext());
		HsAnalytics.trackSimpleEvent("menu", "open app suggestions");
		return false;
	}

	/**
	 * Sends a mail to the configured billing address with a subject that includes the brand name.
	 */
	protected boolean openBillingIssues() {
		BrandConfig config = BrandConfig.getInstance();
		String target = config.getString("mraBillingEmail");
		String subject = "I have a billing question about my " + BrandConfig.getInstance().getString("mraBrandName") + " app.";
		EmailValidator.sendEmail(getContext(), target, subject);
		return false;
	}

	protected boolean openBookAShowing(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.BookAShowing);
		HsAnalytics.trackSimpleEvent("menu", "showing integration");
		return true;
	}

	/**
	 * Moving to RESUMED lets LiveData observers bound to this view start receiving values once it
	 * is on screen.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
	}

	/**
	 * Ids missing from buttonParameters, such as hidden buttons or taps before any setup, are
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		Bundle bundle = null;
		if (buttonParameters != null) {
			bundle = buttonParameters.get(view.getId());
		}
		if (bundle != null) {
			handleButtonClick(view, bundle);
		}
	}

	/**
	 * DESTROYED makes LiveData remove every observer bound to this view.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
	}

	/**
	 * Expects the Bundle produced by onSaveInstanceState; the superclass gets back its own nested
	 * state, and the selection, mode and button map are taken from the saved values.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			// restore my state
			final Bundle bundle = (Bundle) state;
			Parcelable parcelable = bundle.getParcelable("instanceState");
			isMyAccountMenu = bundle.getBoolean("isMyAccountMenu");
			selectedOption = (ContactMenuOption) bundle.getSerializable("currentSelectionType");
			buttonParameters = bundle.getSparseParcelableArray("contactButtonParameters");
			super.onRestoreInstanceState(parcelable);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Wraps the ScrollView state together with this view's fields; ContactMenuOption is an enum,
	 * so it can be stored as Serializable.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putBoolean("isMyAccountMenu", isMyAccountMenu);
		bundle.putSerializable("currentSelectionType", selectedOption);
		bundle.putSparseParcelableArray("contactButtonParameters", buttonParameters);
		return bundle;
	}

	/**
	 * Runs on every child add, including the inflate in refreshBranding. Registering the same
	 * listener again has no extra effect, and because shared preferences do not keep a strong
	 * reference, the listener lives as long as this field does.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		Logger.debug("AgentBranding: registerSharedPrefListener");
		SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
		sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	/**
	 * Runs on every child removal, including removeAllViews during a rebuild, which is why the
	 * next inflate registers the listener again.
	 */
	@Override
	public void onViewRemoved(View child) {
		Logger.debug("AgentBranding: unregisterSharedPrefListener");
		SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onViewRemoved(child);
	}

	/**
	 * The button's "buttonPhone" takes priority over the AgencyPhoneNumber config value. The
	 * call-company event is recorded even when no number was found, with a null value.
	 */
	protected boolean callAgency(Bundle buttonInfo) {
		// Get the phone number to call
		String phoneNumber = buttonInfo.getString("buttonPhone");
		if (phoneNumber == null) {
			phoneNumber = BrandConfig.getInstance().getString("AgencyPhoneNumber");
		}
		if (!TextUtils.isEmpty(phoneNumber)) {
			PhoneUtils.dial(getContext(), phoneNumber);
		} else {
			Logger.warn("Could not find agency phone number");
		}
		Map<String,String> items = new HashMap<String, String>();
		items.put("Agency phone number", phoneNumber);
		HsAnalytics.trackParamEvent("menu", "call company", null, "CallCompany", items);
		return true;
	}

	/**
	 * Dials the current office phone from MlsSwitcher and only logs a warning when it is empty; no
	 * analytics event is recorded.
	 */
	protected boolean callAgent(Bundle buttonInfo) {
		// Get the office phone number to call.
		String phoneNumber = MlsSwitcher.getInstance().getCurrentOfficePhone();
		if (!TextUtils.isEmpty(phoneNumber)) {
			PhoneUtils.dial(getContext(), phoneNumber);
		} else {
			Logger.warn("Could not find agent phone number");
		}
		return true;
	}

	protected boolean openChat(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.Chat);
		return true;
	}

	protected boolean openContactUs(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.ContactUs);
		return true;
	}

	/**
	 * isSpinner starts as "no current MLS entry" and is overwritten by each configured name, phone
	 * or email field according to whether its value is empty. Whichever of those ran last decides
	 * the address lines, icon and logo. For example, an empty email value hides both address lines
	 * and the icon and shows the logo, even when a phone is present.
	 */
	protected void setOfficeInfo(Bundle office) {
		int viewId;
		View view;
		MlsSwitcher manager = MlsSwitcher.getInstance();
		boolean isSpinner = (manager.getCurrentMlsEntry() == null);

		// always show office info.
		view = findViewById(R.id.office_info);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}

		// Office name
		viewId = office.getInt("officeName");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				isSpinner = TextUtils.isEmpty(manager.getCurrentOfficeZip());
				txtView.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
				txtView.setText(manager.getCurrentOfficeZip());
			}
		}

		// Phone
		viewId = office.getInt("officePhone");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				String phone = manager.getCurrentOfficePhone();
				isSpinner = TextUtils.isEmpty(phone);
				txtView.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
				txtView.setText(phone);
				// Tapping dials only when a number exists and the device supports calls, and each
				// tap records the call-company event.
				if (!TextUtils.isEmpty(phone) && PhoneUtils.hasPhone()) {
					txtView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							PhoneUtils.dial(view.getContext(), phone);
							Map<String,String> items = new HashMap<String, String>();
							items.put("Agency Phone Number", phone);
							HsAnalytics.trackParamEvent("menu", "call company", null, "CallCompany", items);
						}
					});
				}
			}
		}

		// Email
		viewId = office.getInt("officeEmail");
		if (viewId != 0) {
			TextView emailView = findViewById(viewId);
			if (emailView != null) {
				String email = manager.getCurrentOfficeCity();
				isSpinner = TextUtils.isEmpty(email);
				emailView.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
				emailView.setText(email);
				if (!TextUtils.isEmpty(email)) {
					emailView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads the text shown at tap time, not the value captured when the
							// listener was set.
							String email = String.valueOf(emailView.getText());
							EmailValidator.openEmail(getContext(), email);
							Map<String,String> items = new HashMap<String, String>();
							items.put("Agency Email", email);
							HsAnalytics.trackParamEvent("menu", "email company", null, "EmailCompany", items);
						}
					});
				}
			}
		}

		// Address line 1
		viewId = office.getInt("officeAddress1");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				txtView.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
				txtView.setText(manager.getCurrentMlsWebsite());
			}
		}

		// Address line 2
		viewId = office.getInt("officeAddress2");
		if (viewId != 0) {
			TextView txtView = findViewById(viewId);
			if (txtView != null) {
				txtView.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
				txtView.setText(manager.getCurrentOfficeEmail());
			}
		}

		viewId = office.getInt("officeIcon");
		if (viewId != 0) {
			view = findViewById(viewId);
			if (view != null) {
				view.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
			}
		}

		// Show the logo only while office info is missing.
		ImageView spinnerView = findViewById(R.id.logo);
		if (spinnerView != null) {
			spinnerView.setVisibility(isSpinner ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The button's "buttonEmail" takes priority over AgencyEmailAddress, and the subject falls
	 * back to the question string. The email-company event is recorded even when no address was
	 * found.
	 */
	protected boolean emailAgency(Bundle buttonInfo) {
		// Get the email address to send to.
		String emailAddr = buttonInfo.getString("buttonEmail");
		if (emailAddr == null) {
			emailAddr = BrandConfig.getInstance().getString("AgencyEmailAddress");
		}
		if (!TextUtils.isEmpty(emailAddr)) {
			// Get the email subject
			String emailSubject = BrandConfig.getInstance().getString("AgencyEmailSubject");
			if (emailSubject == null) {
				emailSubject = getResources().getString(R.string.question);
			}
			// Send enquiry
			int stringId = R.string.email_us;
			EmailValidator.sendEnquiry(getContext(), stringId, emailAddr, emailSubject);
		} else {
			Logger.warn("Could not find agency email address");
		}
		Map<String,String> items = new HashMap<String, String>();
		items.put("Agency Email", emailAddr);
		HsAnalytics.trackParamEvent("menu", "email company", null, "EmailCompany", items);
		return true;
	}

	/**
	 * A literal "null" string from MlsSwitcher is treated as missing and replaced by
	 * AgencyEmailAddress. The dialog title comes from the button's "dialogTitle", which may be
	 * absent.
	 */
	protected boolean emailAgent(Bundle buttonInfo) {
		// Get the office email address.
		String emailAddr = MlsSwitcher.getInstance().getCurrentOfficeCity();
		if (TextUtils.isEmpty(emailAddr) || emailAddr.equals("null")) {
			emailAddr = BrandConfig.getInstance().getString("AgencyEmailAddress");
		}
		if (!TextUtils.isEmpty(emailAddr)) {
			// Get the email subject
			String emailSubject = BrandConfig.getInstance().getString("mraAgentEmailSubject");
			if (emailSubject == null) {
				emailSubject = getResources().getString(R.string.question);
			}
			// Send enquiry
			String title = buttonInfo.getString("dialogTitle");
			EmailValidator.sendEmailWithTitle(getContext(), title, emailAddr, emailSubject);
		} else {
			Logger.warn("Could not find agency email address");
		}
		return true;
	}

	protected boolean openFavorites(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.Favorites);
		return false;
	}

	protected boolean openFindAnAgent(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.FindAnAgent);
		return true;
	}

	protected boolean openHiddenListings(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.HiddenListings);
		return false;
	}

	protected boolean openHomeSpotter(Bundle buttonInfo) {
		postMenuOption(ContactMenuOption.HomeSpotter);
    	HsAnalytics.trackLabeledEvent("augmented reality","open spot","from menu");
    	return false;
	}

	protected void emailClientSupport(Bundle buttonInfo) {
		// Get the email address to send to.
		String emailAddr = "";
		// The support address comes from a string resource; the subject includes the brand name,
		// and an empty title is passed to the mail helper.
		emailAddr = getResources().getString(R.string.contact_support_email_to);
		String subject = "Connect: Client Support for Android " + BrandConfig.getInstance().getString("mraBrandName") + " app.";
		// Send enquiry
		EmailValidator.sendEmailWithTitle(getContext(), "", emailAddr, subject);
	}
}

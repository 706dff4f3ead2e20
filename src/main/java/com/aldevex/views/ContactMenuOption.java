/*
 * Lists contact menu actions, each with three fixed values: whether it can be selected, whether it
 * is secondary, and a default button text resource id. Constants built with one argument are never
 * secondary and carry -1 as their text id. isSelectable also requires the app's
 * contact_menu_selection boolean resource to be true, so that one resource can turn selection off
 * for every option at once.
 */
package com.aldevex.views;

import com.aldevex.BaseApplication;
import com.aldevex.R;

import app.brand.BrandConfig;

public enum ContactMenuOption {
    AppFeedback(false, true, R.string.contact_app_feedback),
    AppSuggestions(false, true, R.string.app_suggestions),
    AgentRoster(true),
    BillingIssues(false, true, R.string.billing_issues),
    BookAShowing(true),
    CallAgency(false),
    CallAgent(false),
    CallOffice(false),
    Chat(false),
    ContactUs(true),
    EditableSavedSearches(true),
    EditProfile(false),
    EmailAgency(false),
    EmailAgent(false),
    EmailOffice(false),
    Favorites(true),
    FindAnAgent(true),
    HiddenListings(true),
    HomeSpotter(false),
    HSContacts(false),
    Intercom(false, true, R.string.help_and_support),
    LaunchMatrix(false, false, R.string.contact_launch_matrix),
    Logout(false, true, R.string.logout),
    Messages(false),
    MlsCarts(true),
    MortgageCalculator(true),
    MyListings(false),
    MyListingsIdx(false),
    MyContacts(false),
    RateApp(false, true, R.string.contact_rate_app),
    SavedSearches(true),
    Search(false),
    SearchNearby(false),
    /**
     * ShareApp's two flags are read from BrandConfig once, when the enum class is first
     * initialised. With mraEnableChat true it is selectable and not secondary; otherwise it is
     * secondary and not selectable.
     */
    ShareApp(BrandConfig.getInstance().getBoolean("mraEnableChat"), !BrandConfig.getInstance().getBoolean("mraEnableChat"), R.string.contact_share_app),
    ShowAgentProfile(false),
    ShowContactHours(false),
    ShowEula(false, true, R.string.contact_eula),
    ShowPrivacyPolicy(false, true, R.string.contact_privacy_policy),
    ShowTermsOfUse(false, true, R.string.contact_terms_of_use),
    SmsAgent(false),
    ShowDisclosure(false, true, R.string.contact_disclosure_title),
    WebAction(false, true, R.string.web_page),
    SELECT_DEFAULT(false);

    private final boolean selectable;
    private final boolean isSecondary;
    private final int defaultButtonText;

    /**
     * -1 stands for "no default button text" on options that take only a selectable flag.
     */
    ContactMenuOption(boolean selectable) {
        this(selectable, false, -1);
    }

    ContactMenuOption(boolean selectable, boolean isSecondary, int defaultButtonText) {
        this.selectable = selectable;
        this.isSecondary = isSecondary;
        this.defaultButtonText = defaultButtonText;
    }

    public int getDefaultButtonText() {
        return defaultButtonText;
    }

    public boolean isSecondary() {
        return isSecondary;
    }

    /**
     * The resource is read on every call, so both the constant's flag and the app setting must be
     * true.
     */
    public boolean isSelectable() {
        return selectable && BaseApplication.getAppResources().getBoolean(R.bool.contact_menu_selection);
    }
}

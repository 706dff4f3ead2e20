// Stand-in for androidx.browser.customtabs.CustomTabsService (androidx.browser, not served here): the action a
// browser's custom-tabs service answers to.
package androidx.browser.customtabs;

import android.app.Service;

public abstract class CustomTabsService extends Service {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
}

// Stand-in for androidx.browser.customtabs.CustomTabsCallback (androidx.browser, not served here).
package androidx.browser.customtabs;

import android.net.Uri;
import android.os.Bundle;

public class CustomTabsCallback {
    public CustomTabsCallback() {
    }

    public void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras) {
    }
}

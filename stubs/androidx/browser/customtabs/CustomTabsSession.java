// Stand-in for androidx.browser.customtabs.CustomTabsSession (androidx.browser, not served here).
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsSession {
    private final CustomTabsCallback callback;
    private final ComponentName componentName;

    CustomTabsSession(CustomTabsCallback callback, ComponentName componentName) {
        this.callback = callback;
        this.componentName = componentName;
    }

    /** The stand-in has no browser service to ask, so the request is refused. */
    public boolean validateRelationship(int relation, Uri origin, Bundle extras) {
        return false;
    }

    ComponentName getComponentName() {
        return componentName;
    }
}

// Stand-in for androidx.browser.customtabs.CustomTabsClient (androidx.browser, not served here): binds to the
// browser's service as the library does; the stand-in client cannot talk to the browser, so warm-up and
// relationship checks report failure.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class CustomTabsClient {
    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName,
                                                CustomTabsServiceConnection connection) {
        Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    public boolean warmup(long flags) {
        return false;
    }

    /**
     * This stub never returns null here, whereas the library gives null when the browser's service
     * refuses a new session or cannot be reached.
     */
    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(callback, componentName);
    }
}

// Stand-in for androidx.browser.customtabs.CustomTabsServiceConnection (androidx.browser, not served here).
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is ignored here, whereas the library wraps it in the client.
        onCustomTabsServiceConnected(name, new CustomTabsClient(name));
    }
}

/*
 * Base class for integrations that receive analytics calls: identify, alias, group, track, screen,
 * reset, flush and the Android activity lifecycle callbacks. Every method here has an empty body,
 * so a subclass overrides only the calls it handles and the rest do nothing. IntegrationFactory
 * builds an instance from a settings map and the Analytics client.
 */
package analytics;

import android.app.Activity;
import android.os.Bundle;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.GroupPayload;
import com.segment.analytics.integrations.AliasPayload;
import com.segment.analytics.integrations.TrackPayload;
import com.segment.analytics.integrations.ScreenPayload;

public abstract class AnalyticsIntegration<T>
{
    /**
     * Creates an integration from its ValueMap settings and the Analytics instance, and exposes a
     * string key for the factory through getKey.
     */
    public interface IntegrationFactory
    {
        AnalyticsIntegration<?> create(ValueMap settings, Analytics foundry);

        String getKey();
    }

    public void identify(IdentifyPayload identifyPayload)
    {
    }

    public void alias(AliasPayload aliasPayload)
    {
    }

    public void reset()
    {
    }

    public void group(GroupPayload groupPayload)
    {
    }

    public void flush()
    {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    public void onActivityStarted(Activity activity)
    {
    }

    public void onActivityResumed(Activity activity)
    {
    }

    public void onActivityPaused(Activity activity)
    {
    }

    public void onActivityStopped(Activity activity)
    {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    public void onActivityDestroyed(Activity activity)
    {
    }

    public void track(TrackPayload trackPayload)
    {
    }

    public void screen(ScreenPayload screenPayload)
    {
    }
}

package analytics;

import android.app.Activity;
import android.os.Bundle;

import com.segment.analytics.Analytics;
import com.segment.analytics.t_2;
import com.segment.analytics.integrations.a_2;
import com.segment.analytics.integrations.b_2;
import com.segment.analytics.integrations.c_2;
import com.segment.analytics.integrations.d_2;
import com.segment.analytics.integrations.e_2;

/**
 * Base integration whose hooks all do nothing. Subclasses override only the events they handle.
 */
public abstract class AnalyticsIntegration<T>
{
    /**
     * Builds an integration from the given settings and Analytics instance.
     */
    public interface IntegrationFactory
    {
        AnalyticsIntegration<?> create(t_2 settings, Analytics foundry);

        String getKey();
    }

    public void identify(a_2 identifyPayload)
    {
    }

    public void alias(c_2 aliasPayload)
    {
    }

    public void reset()
    {
    }

    public void group(b_2 groupPayload)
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

    public void track(d_2 trackPayload)
    {
    }

    public void screen(e_2 screenPayload)
    {
    }
}

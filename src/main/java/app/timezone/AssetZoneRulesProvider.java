package app.timezone;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Registers the time-zone rules read from a TZDB data file in the app's assets.
 */
final class AssetZoneRulesProvider extends ZoneRulesInitializer {

    private final Context context;
    private final String fileName;

    AssetZoneRulesProvider(final Context context, final String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    protected void initializeProviders() {
        InputStream inputStream = null;
        TzdbZoneRulesProvider rules;

        try {
            inputStream = context.getAssets().open(fileName);
            rules = new TzdbZoneRulesProvider(inputStream);
        } catch (final IOException e) {
            throw new IllegalStateException(fileName + " missing from assets", e);
        } finally {
            // The stream is closed on every path; it stays null if open() threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    // Eat and ignore this.
                    // If we can't close the stream....no big deal
                }
            }
        }

        // Registered only after closing, because the provider has already read the data in its
        // constructor.
        ZoneRulesProvider.registerProvider(rules);
    }
}

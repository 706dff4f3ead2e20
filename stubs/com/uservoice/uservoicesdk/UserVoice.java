// Stand-in for com.uservoice.uservoicesdk.UserVoice (UserVoice Android SDK, not served here): without the SDK's
// portal screens, launching opens the configured site in the browser.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {
    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchUserVoice(Context context) {
        if (config == null || config.getSite() == null) {
            return;
        }
        String site = config.getSite();
        Uri uri = Uri.parse(site.contains("://") ? site : "https://" + site);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

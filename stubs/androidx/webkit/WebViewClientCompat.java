// Stand-in for androidx.webkit.WebViewClientCompat (androidx.webkit, not served here): the platform
// WebViewClient, whose callbacks subclasses override.
package androidx.webkit;

import android.webkit.WebViewClient;

public class WebViewClientCompat extends WebViewClient {
    public WebViewClientCompat() {
    }
}

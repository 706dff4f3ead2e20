// Stand-in for androidx.webkit.WebViewFeature (androidx.webkit, not served here): reports no optional
// WebView feature as supported, so callers keep the platform defaults.
package androidx.webkit;

public final class WebViewFeature {
    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String FORCE_DARK_STRATEGY = "FORCE_DARK_STRATEGY";

    private WebViewFeature() {
    }

    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}

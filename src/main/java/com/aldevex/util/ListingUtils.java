/*
 * Builds chooser intents that navigate to a listing's address or share and email a listing, and
 * reports which share app the user picked. Navigation gathers explicit Google Maps and Waze
 * intents plus the other exported handlers of a geo: URI, then hands them to one system chooser.
 * Both share paths funnel into buildShareIntent. Before Android 10 it makes one explicit
 * ACTION_SEND target per exported activity and picks HTML or plain text per package. It also
 * attaches a PendingIntent so ChooserBroadcastReceiver learns the chosen component and sends it to
 * analytics. Otherwise it falls back to a single generic plain-text chooser.
 */
package com.aldevex.util;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.viewmodel.AppUsageStore;

import app.brand.BrandConfig;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListingUtils extends ShareUtil {

    // Packages that are never treated as HTML-capable share targets
    private static final String[] excludedPackages = new String[] {
    };

    /**
     * Returns an Intent capable of adding navigation to the current property.
     */
    public static Intent createNavigationIntent(Context context, HomeAnnotation annotation) {
        // Stays null when the location permission is denied, because PermissionDeniedException is
        // swallowed; navigation still proceeds, just without a start point.
        Location loc = null;
        try {
            // Built with the application instance rather than the caller's context.
            LocationHelper locationHelper = new LocationHelper(BaseApplication.getInstance());
            loc = locationHelper.findBestLastKnownLocation();
        } catch (PermissionDeniedException e) {
        }

        // Generate link to Maps
        try {
            // The same comma-joined address feeds all three URLs; for example "12 Oak St, Austin,
            // TX" is URL-encoded to "12+Oak+St%2C+Austin%2C+TX".
            String addressField = String.format("%s, %s, %s",
                    annotation.getAddress(), annotation.getCity(), annotation.getState());

            // Order matters: whichever intent ends this list becomes the chooser's primary intent,
            // and the rest become EXTRA_INITIAL_INTENTS.
            List<Intent> additionalTargets = new ArrayList<>();

            StringBuilder url = new StringBuilder();
            // Prepend current location if it was successfully retrieved
            if(loc != null) {
                // Coordinates use Locale.US so the saddr value always has a decimal point,
                // e.g. "30.267000,-97.743000".
                url.append("https://maps.google.com/maps?")
                        .append(String.format(Locale.US, "saddr=%f,%f&", loc.getLatitude(), loc.getLongitude()));
            } else {
                // Without a location the URL carries only the daddr parameter.
                url.append("https://maps.google.com/maps?");
            }

            // append destination address
            url.append("daddr=")
                    .append(URLEncoder.encode(addressField, "utf-8"));

            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            // Pinned to the Maps package, which the resolver loop below skips so the app is not
            // listed twice.
            googleMapsIntent.setPackage("com.google.android.apps.maps");
            additionalTargets.add(googleMapsIntent);


            // Add explicit list item for Waze navigation
            url = new StringBuilder();
            // Waze deep link: q holds the encoded address and navigate=yes is a fixed parameter.
            url.append("https://waze.com/ul?")
                    .append("q=").append(URLEncoder.encode(addressField, "utf-8"))
                    .append("&navigate=yes");

            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            wazeIntent.setPackage("com.waze");
            additionalTargets.add(wazeIntent);

            // Generate generic navigation intent
            String uriStr = "geo:0,0?q=" + URLEncoder.encode(addressField, "utf-8");
            // Serves only as the resolver query and as the base copied into each LabeledIntent; it
            // is never added to the list itself.
            Intent navigationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uriStr));

            // Add every other exported activity that handles the generic navigation intent
            PackageManager packageManager = context.getPackageManager();
            if(packageManager != null) {
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(navigationIntent, 0);
                if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        boolean exported = activityInfo.exported;
                        String packageName = activityInfo.packageName;
                        String className = activityInfo.name;

                        // A non-exported activity cannot be started by another app, and an empty
                        // package or class cannot form a usable ComponentName, so such entries are
                        // dropped.
                        if (!exported || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                            continue;
                        }
                        // Skip packages that were already added above
                        if("com.google.android.apps.maps".equals(packageName)) {
                            continue;
                        }
                        if("com.waze".equals(packageName)) {
                            continue;
                        }
                        // LabeledIntent carries the resolver's label and icon so the chooser shows
                        // each app by name; setComponent then targets the exact activity that
                        // resolved.
                        Intent targetIntent = new LabeledIntent(navigationIntent, packageName,
                                resolveInfo.loadLabel(packageManager), resolveInfo.icon);

                        ComponentName componentName = new ComponentName(packageName, className);
                        targetIntent.setComponent(componentName);

                        // The list always holds at least the Maps and Waze intents, so removing
                        // its last element for the chooser below cannot fail; with no extra
                        // resolvers, Waze becomes the primary intent.
                        additionalTargets.add(targetIntent);
                    }
                }
            }

            // Wrap intent in a chooser
            Intent chooserIntent = Intent.createChooser(additionalTargets.remove(additionalTargets.size() - 1),
                    context.getString(R.string.navigate_via));

            // Pass any additional targets via the initial intents
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, additionalTargets.toArray(new Parcelable[0]));

            return chooserIntent;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding throws, so callers must handle a null result.
        return null;
    }

    /**
     * Substitutes "N/A" for null or empty text so each labelled line has content; numbers arrive
     * through String.valueOf, so a zero bedroom count prints "0", not "N/A".
     */
    private static String valueOrNotAvailable(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "N/A";
        }

        return value;
    }

    /**
     * Returns a list of packages that handle text/html sharing
     */
    private static List<String> getHtmlSharePackages(Context context) {
        // Holds the package of every activity that resolves a text/html ACTION_SEND; a package
        // with several such activities appears more than once, which callers tolerate because they
        // only call contains. It is empty when there is no package manager.
        List<String> htmlPackages = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");

        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null) {
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    htmlPackages.add(packageName);
                }
            }
        }
        return htmlPackages;
    }


    /**
     * The result is always wrapped in html and body tags; asHtml only switches the line breaks
     * between "<br>" and "\n" and adds an anchor before the URL. For example, a listing with 3
     * bedrooms and no MLS gives lines such as "MLS #: N/A" and "BD: 3". A null annotation yields
     * an empty builder.
     */
    private static StringBuilder buildListingText(HomeAnnotation annotation, boolean asHtml) {
        StringBuilder htmlConstructor = new StringBuilder();
        if(annotation != null) {
            final String formattedUrl = annotation.getEmailFriendUrl();
            final String newline = "\n";
            final String htmlNewline = "<br>";
            htmlConstructor.append("<html>").append("<body>");
            htmlConstructor.append(annotation.getPriceText()).append(asHtml ? htmlNewline : newline);
            htmlConstructor.append("MLS #: ").append(valueOrNotAvailable(annotation.getMls())).append(asHtml ? htmlNewline : newline);
            htmlConstructor.append("BD: ").append(valueOrNotAvailable(String.valueOf(annotation.getBedrooms()))).append(asHtml ? htmlNewline : newline);
            htmlConstructor.append("BA: ").append(valueOrNotAvailable(annotation.getBathroomsText())).append(asHtml ? htmlNewline : newline);
            htmlConstructor.append("SF: ").append(valueOrNotAvailable(annotation.getSqrFootageText())).append(asHtml ? htmlNewline : newline);
            // The year-built line ends with a double break, which leaves a blank line before the
            // link prompt.
            htmlConstructor.append("YB: ").append(valueOrNotAvailable(String.valueOf(annotation.getYearBuilt()))).append(asHtml ? htmlNewline + htmlNewline : newline + newline);
            htmlConstructor.append("To view this home, visit the link below:");
            if (asHtml) {
                // In HTML mode the URL text follows an opening anchor whose href is the same URL.
                htmlConstructor.append(newline + htmlNewline + "<a href=\"").append(formattedUrl).append("\">");
            } else {
                htmlConstructor.append(newline);
            }
            htmlConstructor.append(formattedUrl);
            htmlConstructor.append("</body>").append("</html>");
            // Logs the full generated text at debug level on every build.
            Logger.debug("Html: " + htmlConstructor.toString());
        }

        return htmlConstructor;
    }


    /**
     * Returns an Intent capable of sharing information about the selected property.
     */
    public static Intent createPropertyShareIntent(HomeAnnotation annotation) {
        BrandConfig brandConfig = BrandConfig.getInstance();
        String mls = annotation.getMls();

        // In this branch the subject always goes to the share builder, and no share analytics fire
        // here. The subject has no space before the MLS part, e.g. "Home(MLS#: 12345)", unlike the
        // other branch.
        if (brandConfig.isShareDirectlyToEmail()) {

            // Pre-fill email intent with listing details
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            // Include address and mls number in the subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, annotation.getShareEmailSubject() + "(MLS#: " + mls + ")");
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(annotation.getShareEmailBody(true)));

            if (!brandConfig.isShareEmailIncludingSubject()) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            }

            // The email intent above is not used; a general share intent is returned instead
            String extraSubject = annotation.getShareEmailSubject() + "(MLS#: " + mls + ")";
            // Uses the application instance because this method receives no context.
            final Context applicationContext = BaseApplication.getInstance();
            Intent shareIntent = createShareIntent(applicationContext, extraSubject, annotation);

            return shareIntent;
        }

        // Reached only when direct-to-email sharing is off; records the share start before any
        // target is chosen.
        HsAnalytics.trackEventFull("ldp", "share property", null, null, null, annotation);

        // Stays null when the brand omits subjects, so buildShareIntent puts a null EXTRA_SUBJECT
        // on the intents it builds.
        String extraSubject = null;
        if (brandConfig.isShareEmailIncludingSubject()) {
            extraSubject = annotation.getShareEmailSubject() + " (MLS#: " + mls + ")";
        }

        return createShareIntent(BaseApplication.getInstance(), extraSubject, annotation);
    }

    /**
     * Returns an Intent capable of sending an email with the currently selected listing property.
     *
     * @param emailRecipient optional email recipient - can be null
     */
    public static Intent createEmailIntent(HomeAnnotation annotation, final String emailRecipient, boolean appendListingMetadata) {
        final BrandConfig brandConfig = BrandConfig.getInstance();

        // Analytics fire only when the caller asks for listing metadata, and they record the email
        // channel whichever app the user later picks.
        if (appendListingMetadata) {
            // Track that a share/email with the current home is in progress.
            HsAnalytics.trackEventFull("ldp", "share property", "email", "SentEmailWithListingDetails", null, annotation);

            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing("Connect LDP Shared", annotation,
                    "shared_via", "email"));
        }

        // Pre-fill email intent with a "Quick question" subject (if configured to do so)
        String subject = "";
        // Without this flag the subject is an empty string, not null.
        if (brandConfig.isShareEmailIncludingSubject()) {
            subject = "Quick question for you";
        }

        final Context applicationContext = BaseApplication.getInstance();
        // Uses the same builder as sharing, so on older devices every share app is offered, each
        // with the recipient in EXTRA_EMAIL.
        return buildShareIntent(applicationContext, subject, emailRecipient, annotation);
    }

    /**
     * Builds a general-purpose ACTION_SEND intent for sharing the listing.
     */
    private static Intent createShareIntent(final Context context, final String subject, HomeAnnotation annotation) {
        // Same as buildShareIntent with no recipient.
        return buildShareIntent(context, subject, null, annotation);
    }

    /**
     * Creates a new "share" style Intent
     *
     * @param subject the subject to include (if supported)
     * @param emailRecipient optional email recipient - can be null
     */
    private static Intent buildShareIntent(final Context context, final String subject, final String emailRecipient, HomeAnnotation annotation) {
        // This plain-text intent is both the resolver query for the per-app targets and the
        // fallback intent used when no targets are built.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Build one explicit target per available share activity
        List<Intent> targets = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // Only do this before Android 10 (API 29)
        if(packageManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                // Resolved once per build and reused by the HTML and subject checks for every
                // target.
                List<String> sharePackages = getHtmlSharePackages(context);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    boolean exported = activityInfo.exported;
                    String packageName = activityInfo.packageName;
                    String className = activityInfo.name;

                    if (!exported || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                        continue;
                    }

                    // A package counts as HTML-capable when it also resolves text/html sends and
                    // is not listed in excludedPackages.
                    boolean supportsHtml = isHtmlCapable(sharePackages, packageName);
                    Intent targetIntent = new Intent(Intent.ACTION_SEND);
                    targetIntent.setType(supportsHtml ? "text/html" : "text/plain");
                    // Both the package and the exact component are set, so each target launches
                    // only the activity the resolver returned.
                    targetIntent.setPackage(packageName);

                    ComponentName componentName = new ComponentName(packageName, className);
                    targetIntent.setComponent(componentName);

                    // Add email recipient if desired
                    if (emailRecipient != null) {
                        targetIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailRecipient});
                    }

                    CharSequence msgText;
                    // Add subject if supported by the target
                    if (supportsSubject(sharePackages, packageName)) {
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        msgText = buildListingText(annotation, supportsHtml);
                    } else {
                        // Otherwise use the plain share body
                        msgText = annotation.getShareEmailBody(false);
                    }

                    // HTML-capable targets also receive the raw markup. Every target gets
                    // EXTRA_TEXT as that markup rendered to plain text by HtmlCompat, so tags such
                    // as <br> do not appear literally.
                    if (supportsHtml) {
                        targetIntent.putExtra(Intent.EXTRA_HTML_TEXT, msgText.toString());
                    }
                    // Use regular text
                    targetIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(msgText.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT).toString());

                    LabeledIntent labeledIntent = new LabeledIntent(targetIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon);
                    targets.add(labeledIntent);
                }

                // The chooser callback is wired only when at least one target passed the filters;
                // otherwise control drops to the generic fallback.
                if (targets.size() > 0) {
                    // In order to get info about the selected destination, wrap a PendingIntent broadcast receiver
                    // around the chooser
                    Intent broadcastIntent = new Intent(context, ChooserBroadcastReceiver.class);
                    Bundle args = new Bundle(1);
                    // The listing travels as a Parcelable inside an "args" bundle so the receiver
                    // can attach it to its analytics events.
                    args.putParcelable("com.aldevex.ANNOTATION", annotation);
                    broadcastIntent.putExtra("args", args);
                    // FLAG_UPDATE_CURRENT swaps in this listing's extras when an earlier pending
                    // intent with request code 0 exists. FLAG_MUTABLE lets the chooser add the
                    // chosen component, which is then delivered to the receiver.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


                    // The last target becomes the primary intent and the others become initial
                    // intents. The IntentSender has the system broadcast the pick, with
                    // EXTRA_CHOSEN_COMPONENT, to ChooserBroadcastReceiver.
                    Intent chooserIntent = Intent.createChooser(targets.remove(targets.size() - 1), context.getString(R.string.share_via), pendingIntent.getIntentSender());
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
                    // Every public entry point passes the application context. Starting an
                    // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return chooserIntent;
                }
            }
        }

        // If we couldn't build a tailored list of options, use generic mechanism
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (emailRecipient != null) {
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipient});
        }

        // The fallback uses the annotation's plain share body both as the HTML extra and, rendered
        // through HtmlCompat, as the text extra; no chosen-app callback is attached.
        CharSequence msgText = annotation.getShareEmailBody(false);
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, msgText.toString());
        shareIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(msgText.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT).toString());

        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_via));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return chooserIntent;
    }

    /**
     * Exclusions match the package name ignoring case; otherwise membership is an exact match
     * against the text/html resolvers.
     */
    private static boolean isHtmlCapable(List<String> sharePackages, String packageName) {
        if(excludedPackages != null && excludedPackages.length > 0) {
            for(String excluded: excludedPackages) {
                if(excluded.equalsIgnoreCase(packageName)) {
                    return false;
                }
            }
        }
        return sharePackages.contains(packageName);
    }

    /**
     * Apart from the MMS package, a subject is offered exactly when the package also resolves
     * text/html sends.
     */
    private static boolean supportsSubject(List<String> sharePackages, String packageName) {
        // MMS targets never get a subject
        if("com.android.mms".equalsIgnoreCase(packageName)) {
            return false;
        }
        return sharePackages.contains(packageName);
    }

    /**
     * Receives the broadcast fired by the chooser's IntentSender in buildShareIntent after the
     * user picks an app.
     */
    public static class ChooserBroadcastReceiver extends BroadcastReceiver {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1) // only for ComponentName in intent
        public void onReceive(Context context, Intent intent) {
            // Only interested in the chosen component to see where user shared the listing
            Bundle args = intent.getParcelableExtra("args");
            // Stays null when the args bundle is missing, and the analytics calls below still run
            // with a null listing.
            HomeAnnotation annotation = null;
            if(args != null) {
                annotation = args.getParcelable("com.aldevex.ANNOTATION");
            }
            // Without a chosen component there is nothing to attribute, so nothing is tracked.
            ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if(componentName == null) {
                return;
            }

            String packageName = componentName.getPackageName();

            // Track which share option was selected by the user
            String subchannel = "email";
            // The defaults are replaced in every branch of the switch; only the four known
            // categories set a share action, so other apps are tracked with a null action.
            String shareAction = null;
            String segmentName = "social";

            // classifyShareApp maps the chosen package name to a share category; unrecognised
            // packages land in the default branch.
            switch (classifyShareApp(packageName)) {
                case FACEBOOK:
                    subchannel = "facebook";
                    shareAction = "SentFacebookPostWithListingDetails";
                    segmentName = "social";
                    break;
                case TWITTER:
                    subchannel = "twitter";
                    shareAction = "SentTweetWithListingDetails";
                    segmentName = "social";
                    break;
                case EMAIL:
                    subchannel = "email";
                    shareAction = "SentEmailWithListingDetails";
                    segmentName = "email";
                    break;
                case TEXT_MESSAGE:
                    subchannel = "text";
                    shareAction = "SentSMSWithListingDetails";
                    segmentName = "sms";
                    break;
                default:
                    subchannel = "(other)";
                    segmentName = "other";
                    break;
            }

            HsAnalytics.trackEventFull("ldp", "share property", subchannel, shareAction, null, annotation);

            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing("Connect LDP Shared", annotation,
                    "shared_via", segmentName));
            // Marks the share as a positive user action only when a context was delivered.
            if(context != null) {
                AppUsageStore.markPositiveActionTaken();
            }
        }
    }
}

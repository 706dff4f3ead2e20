/*
 * Checks addresses with Android's EMAIL_ADDRESS pattern and starts mail and share activities.
 * Every send method ends in startEmail, which builds a mailto SENDTO intent with an optional
 * subject and wraps it in a chooser only when a title is given. Then start runs it, doing nothing
 * for a null context and showing a toast when no app handles the intent. openEmail and
 * composeEmail behave exactly like sendEmail without a subject.
 */
package com.aldevex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Checks email addresses and hands emails to the user's mail app.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        return isValidEmail(email);
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null and empty both fail before matching. The pattern must cover the whole text, so
        // surrounding spaces fail too.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void sendEmail(Context context, String email) {
        sendEmail(context, email, null);
    }

    public static void sendEmail(Context context, String email, String subject) {
        startEmail(context, null, email, subject);
    }

    public static void openEmail(Context context, String email) {
        sendEmail(context, email);
    }

    public static void composeEmail(Context context, String email) {
        sendEmail(context, email);
    }

    // Lets the user pick the mail app under the given title
    public static void sendEmailWithTitle(Context context, String title, String email, String subject) {
        startEmail(context, title, email, subject);
    }

    public static void sendEnquiry(Context context, int titleResId, String email, String subject) {
        startEmail(context, context.getString(titleResId), email, subject);
    }

    // Shares a file of the app's cache through the app's file provider
    public static void shareFile(Context context, File file) {
        // The authority is the package name plus ".provider". It must match the provider declared
        // for the app, and the file must lie under a path that provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(context.getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, null));
    }

    private static void startEmail(Context context, String title, String email, String subject) {
        // A null address gives a bare mailto with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email != null ? email : "", null));
        if (!TextUtils.isEmpty(subject))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null or empty title skips the chooser and lets the system pick or ask.
        start(context, TextUtils.isEmpty(title) ? intent : Intent.createChooser(intent, title));
    }

    private static void start(Context context, Intent intent) {
        if (context == null)
            return;
        try {
            if (!(context instanceof android.app.Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email app was found.", Toast.LENGTH_LONG).show();
        }
    }
}

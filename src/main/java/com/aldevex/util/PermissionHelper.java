/*
 * Checks run against the application context, so a check needs no screen, and a failed check
 * becomes an exception listing what is missing. Requests go through an activity or a fragment.
 * Both paths ask shouldShowRationale whether showRationale's dialog comes first. The system
 * request is then made only from the dialog's OK button, so Cancel sends no request and no result
 * comes back. Without a rationale text, or when Android sees no need for one, the request goes out
 * at once.
 */
package com.aldevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.PermissionDeniedException;

import java.util.ArrayList;

/**
 * Checks runtime permissions, throwing PermissionDeniedException with the permissions still
 * needed, and asks the user for them, showing the rationale first when Android says it should be
 * shown. The answer comes back to the activity's or fragment's onRequestPermissionsResult with the
 * request code.
 */
public class PermissionHelper {

    // Throws when any of the permissions has not been granted
    public static void checkPermissions(String... permissions) throws PermissionDeniedException {
        // The application context is enough here because grant state belongs to the app, not to a
        // screen.
        Context context = BaseApplication.getAppContext();
        // Keeps the ungranted permissions in the order passed. A permission passed twice and not
        // granted appears twice. With no permissions at all, nothing is thrown.
        ArrayList<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        // Example: checkPermissions(CAMERA, ACCESS_FINE_LOCATION) with only CAMERA granted throws
        // with just ACCESS_FINE_LOCATION.
        if (!needed.isEmpty())
            throw new PermissionDeniedException(needed.toArray(new String[0]));
    }

    public static boolean hasPermission(String permission) {
        // True only for PERMISSION_GRANTED; a denied or never-requested permission gives false.
        return ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same as checkPermissions with the one permission; ensurePermission below does exactly the
     * same.
     */
    public static void requirePermission(String permission) throws PermissionDeniedException {
        checkPermissions(permission);
    }

    public static void ensurePermission(String permission) throws PermissionDeniedException {
        checkPermissions(permission);
    }

    /**
     * Single-permission form of the activity request below.
     */
    public static void requestPermission(Activity activity, String rationale, int requestCode, String permission) {
        requestPermissions(activity, rationale, requestCode, permission);
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... permissions) {
        // Without an activity there is no request and no dialog.
        if (activity == null)
            return;
        // A null rationale skips the dialog even when Android says one should be shown. The dialog
        // appears only when Android reports that the user has turned down at least one of these
        // permissions before.
        if (rationale != null && shouldShowRationale(activity, permissions)) {
            showRationale(activity, rationale, new Runnable() {
                @Override
                public void run() {
                    // Runs from the dialog's OK button. The result arrives at the activity's
                    // onRequestPermissionsResult with requestCode.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    @SuppressWarnings("deprecation")
    public static void requestPermissions(final Fragment fragment, String rationale, final int requestCode, final String... permissions) {
        // getActivity is null while the fragment is not attached, and then nothing happens.
        Activity activity = fragment.getActivity();
        if (activity == null)
            return;
        if (rationale != null && shouldShowRationale(activity, permissions)) {
            showRationale(activity, rationale, new Runnable() {
                @Override
                public void run() {
                    // Asking through the fragment sends the result to the fragment's own
                    // onRequestPermissionsResult instead of the activity's.
                    fragment.requestPermissions(permissions, requestCode);
                }
            });
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    // Shows the rationale before asking, whether or not Android asks for it
    @SuppressWarnings("deprecation")
    public static void requestWithRationale(final Fragment fragment, String rationale, final int requestCode, final String... permissions) {
        Activity activity = fragment.getActivity();
        if (activity == null)
            return;
        // The dialog needs the activity, but the request still goes through the fragment so that
        // its onRequestPermissionsResult gets the answer.
        showRationale(activity, rationale, new Runnable() {
            @Override
            public void run() {
                fragment.requestPermissions(permissions, requestCode);
            }
        });
    }

    private static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // One permission that wants a rationale is enough; an empty list gives false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    private static void showRationale(Activity activity, String rationale, final Runnable request) {
        // OK runs the deferred request. Cancel only closes the dialog, so no request is made and
        // no result callback follows.
        new AlertDialog.Builder(activity)
            .setMessage(rationale)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> request.run())
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
}

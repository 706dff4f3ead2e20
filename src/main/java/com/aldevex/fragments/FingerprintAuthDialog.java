/*
 * Runs fingerprint authentication inside an alert dialog and reports the outcome to an AuthResult
 * listener. When the fragment resumes, a cipher is prepared and wrapped in a CryptoObject, and the
 * system fingerprint manager is asked to authenticate with a fresh CancellationSignal. Pausing
 * cancels that signal. Results come back through the callback built by createAuthCallback: success
 * shows a success state and dismisses after a short delay, while repeated rejections or any setup
 * problem fall back to password login. The Cancel button and a dialog cancel both end in
 * onCancelRequested. The listener, status view, animator and fingerprint manager are shared fields
 * that are set before listening starts.
 */
package com.aldevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.security.AuthResult;
import com.aldevex.security.util.FingerprintCipherUtil;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import logging.Logger;

import javax.crypto.Cipher;

public class FingerprintAuthDialog extends BaseDialogFragment {

    public final static String TAG = FingerprintAuthDialog.class.getSimpleName();

    TextView statusText;
    ObjectAnimator pulseAnimator;
    ImageView iconView;

    CancellationSignal cancellationSignal;
    FingerprintManager fingerprintManager;

    /**
     * Held only in memory and never written to arguments or saved state; newInstance retains the
     * instance so the listener survives activity recreation.
     */
    AuthResult listener;

    /**
     * Counts rejected fingers across every listening session of this instance; only shouldRetry
     * reads and increments it.
     */
    int failedAttempts = 0;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.mls_login_title;
    }

    /**
     * Retaining the instance keeps the listener and fingerprint fields across configuration
     * changes, since neither is stored in a bundle.
     */
    public static FingerprintAuthDialog newInstance(AuthResult listener) {
        FingerprintAuthDialog dialog = new FingerprintAuthDialog();
        dialog.setRetainInstance(true);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Cancelling stops the pending authenticate call. startAuthentication creates a new signal
     * each time, so a cancelled signal is never handed to the manager again.
     */
    void cancelAuthentication() {
        if ((fingerprintManager != null) && (cancellationSignal != null)) {
            cancellationSignal.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected FingerprintManager.AuthenticationCallback createAuthCallback() {
        // Error and help messages are shown as the system words them and do not count as failures.
        // Only onAuthenticationFailed, a rejected finger, goes through shouldRetry.
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId,
                                              CharSequence errString) {
                Logger.d("Error " + errMsgId + ": " + errString);
                statusText.setText(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId,
                                             CharSequence helpString) {
                statusText.setText(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(
                    FingerprintManager.AuthenticationResult result) {
                onAuthSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                if (shouldRetry()) {
                    updateStatus(false, true);
                }
            }
        };

    }

    /**
     * Stops sensor listening before telling the listener, so no authentication callback arrives
     * after cancellation has been reported.
     */
    void onCancelRequested() {
        cancelAuthentication();
        if (listener != null) {
            listener.onCancelled();
        }
        dismiss();
    }

    @Override
    protected void configureBuilder(MaterialAlertDialogBuilder builder) {

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onCancelRequested();
            }
        });
        builder.setPositiveButton("MLS Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                usePasswordLogin();
            }
        });

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fingerprint_auth, container, false);
        if (view != null) {
            statusText = view.findViewById(android.R.id.text1);
            iconView = view.findViewById(android.R.id.icon);

            // configure the ObjectAnimator to animate for the views
            // we're working with
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.7f);

            // Pulses the icon up to 110% size and 70% opacity over 350 ms, then back again, with
            // no end; it runs only while updateStatus shows the reading state.
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView,
                    scaleX, scaleY, alpha);
            pulseAnimator.setDuration(350);
            pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);

            // Without a fingerprint manager there is nothing to listen to, so the dialog goes
            // straight to password login. startListening then does nothing because the field stays
            // null.
            fingerprintManager = FingerprintCipherUtil.createFingerprintManager(getActivity());
            if (fingerprintManager == null) {
                usePasswordLogin();
            }
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelRequested();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAlertMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sensor while the dialog is not in the foreground; onResume starts a new
        // session.
        cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    /**
     * <p>Falls back to the regular MLS password login and closes this dialog.</p>
     */
    void usePasswordLogin() {
        // Reached from the MLS Login button, a missing fingerprint manager, an exception in
        // startAuthentication and too many rejections. The saved fingerprint is cleared before the
        // listener is asked for the password.
        MlsAuthenticationUtil.clearSavedFingerprint();
        if (listener != null) {
            listener.onPasswordRequested();
        }
        dismiss();
    }

    void onAuthSucceeded() {
        showResult(true);

        // update the last login date
        MlsAuthenticationUtil.updateLastLogin();

        if (listener != null) {
            listener.onSucceeded();
        }

        // Dismissal waits 750 ms so the success text and icon stay visible. Any exception from
        // dismiss at that point, such as one caused by a fragment state change during the delay,
        // is logged instead of crashing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        }, 750);
    }

    /**
     * The post-increment compares the old count. Failures one to five see 0 to 4 and retry. The
     * sixth sees 5 and falls back to password login.
     */
    boolean shouldRetry() {
        // increment the failed attempts counter and test whether or not it
        // is larger than the max effective failed attempts defined for this
        // authentication operation. if the failed attempt counter is smaller
        // than the max, then return true to retry otherwise return false
        if (failedAttempts++ < 5) {
            return true;
        }

        /* when fingerprint authentication has failed too many times, revert
         * to regular password authentication
         */
        usePasswordLogin();
        return false;
    }

    public void setListener(AuthResult listener) {
        this.listener = listener;
    }

    void startListening() {
        if (fingerprintManager != null) {
            startAuthentication();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void startAuthentication() {

        try {
            // The utility must be initialized before createCipher. An exception from either step
            // or from authenticate falls back to password login. A null cipher leaves the dialog
            // open with nothing listening.
            FingerprintCipherUtil.initialize();

            Cipher cipher = FingerprintCipherUtil.createCipher();

            if (cipher != null) {
                cancellationSignal = new CancellationSignal();
                FingerprintManager.CryptoObject crypto = new FingerprintManager.CryptoObject(cipher);

                FingerprintManager.AuthenticationCallback authCallback = createAuthCallback();
                fingerprintManager.authenticate(crypto, cancellationSignal,
                        0 /* flags */, authCallback, null);
            }
        } catch (Exception ex) {
            Logger.d("Unable to start finger print authentication", ex);
            usePasswordLogin();
        }
    }

    /**
     * Without showAuthenticating, the text is the try-again prompt on a retry and the touch prompt
     * otherwise. The pulse runs only in the reading state. After a rejection this is called with
     * (false, true), which shows try again and stops the animation.
     */
    void updateStatus(boolean showAuthenticating, boolean isRetry) {

        int resId;
        if (showAuthenticating) {
            resId = R.string.fingerprint_reading;
        } else {
            resId = isRetry ? R.string.fingerprint_try_again : R.string.fingerprint_touch_sensor;
        }

        statusText.setText(resId);
        if (pulseAnimator != null) {
            if (showAuthenticating) {
                pulseAnimator.start();
            } else {
                pulseAnimator.end();
            }
        }
    }

    /**
     * The null checks let this run even if the content view was never inflated. The animation is
     * ended so the icon settles before the success image replaces it.
     */
    void showResult(boolean success) {

        if (statusText != null) {
            statusText.setText(success ? R.string.fingerprint_success : R.string.fingerprint_touch_sensor);

            if (getResources() != null) {
                Resources res = getResources();
                statusText.setTextColor(res.getColor(R.color.default_success_text_color));
            }
        }
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_security_pin_success);
        }
    }
}

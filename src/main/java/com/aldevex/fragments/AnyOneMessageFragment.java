package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.BaseApplication;
import com.aldevex.R;

/**
 * One-off message dialog shown at most three times in total, counted through a shared preference.
 */
public class AnyOneMessageFragment extends BaseDialogFragment {
    public static final String TAG = AnyOneMessageFragment.class.getSimpleName();

    boolean seenThisSession;

    public static AnyOneMessageFragment newInstance() {
        AnyOneMessageFragment fragment = new AnyOneMessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static boolean shouldShowMessage() {
        // retrieve number of times message has been seen
        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        int seenCount = sharedPrefs.getInt("fragment_messageAnyOneSeenCount", 0);
        // A count of 0, 1 or 2 shows the message; after the third showing it is suppressed.
        return seenCount < 3;
    }


    // =============== Lifecycle event overrides ================= //
    @Override
    public void onStart() {
        super.onStart();

        // verify message has not already been seen this session
        if (!seenThisSession) {
            incrementSeenCount();
        }
    }


    // =============== Overridden methods ================= //
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_any_one, container, false);

        // verify root view is not null
        if (rootView != null) {
            // register for close button
            View closeButton = rootView.findViewById(android.R.id.closeButton);

            // verify close button is not null
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        dismissDialog();
    }


    // =============== Protected methods ================= //
    void incrementSeenCount() {
        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        int seenCount = sharedPrefs.getInt("fragment_messageAnyOneSeenCount", 0);
        editor.putInt("fragment_messageAnyOneSeenCount", ++seenCount);
        // apply() writes asynchronously, so a shouldShowMessage call made right after may still
        // see the old count in memory-backed prefs. The read and the write are not atomic.
        editor.apply();

        // mark this as seen so the count is only
        // incremented once per fragment instance
        seenThisSession = true;
    }
}

/*
 * Shows a static information screen whose close button removes this fragment by its tag in alert
 * mode and otherwise hands the step to the fragment manager's back handling. It reports a fixed
 * dialog id and a toolbar title resource.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.aldevex.R;

public class MlsChangeInfoDialogFragment extends BaseDialogFragment {

    public static final String TAG = MlsChangeInfoDialogFragment.class.getSimpleName();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot false, inflate returns the layout's own root instead of the container.
        View v = inflater.inflate(R.layout.fragment_mls_change_info, container, false);
        if (v != null) {
            final View btnClose = v.findViewById(R.id.btn_close);
            if (btnClose != null) {
                btnClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isAlertMode()) {
                            FragmentUtils.removeByTag(getFragmentManager(), TAG);
                        } else {
                            FragmentUtils.handleBackPress(getFragmentManager());
                        }
                    }
                });
            }
        }

        return v;
    }
    
    @Override
    public String getScreenName() {
        return TAG;
    }
    
    @Override
    public int getDialogId() {
        return -9999;
    }
    
    @Override
    public int getToolbarTitle() {
        return R.string.mls_change_info_dialog_title;
    }
}

/*
 * A SelectMlsDialogFragment whose factory stores a showTitle flag in its arguments and whose
 * showTitleView asks ViewUtils, with zero delay, to hide the keyboard for the inherited
 * searchView.
 */
package com.aldevex.fragments;

import android.os.Bundle;

import com.aldevex.util.ViewUtils;

public class TitleFragment extends SelectMlsDialogFragment
{
    public static TitleFragment newInstance(boolean showTitle)
    {
        final Bundle args = new Bundle();
        args.putBoolean("showTitle", showTitle);
        TitleFragment fragment = new TitleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showTitleView()
    {
        ViewUtils.setKeyboardVisibleDelayed(getActivity(), searchView, false, 0);
    }
}

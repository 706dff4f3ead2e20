/*
 * Asks the user how to authenticate and reports the choice to a listener as a string. The MLS,
 * email and phone buttons send "mls", "email" and "sms". Both the cancel button and the back key
 * send null, so the listener has to treat null as "no choice". If no listener has been set, taps
 * have no effect.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.R;

/**
 * Displays the choice for which to authenticate with (mls, email, or phone number).
 */
public class ChooseAuthTypeFragment extends BaseDialogFragment
{
	public static final String TAG = ChooseAuthTypeFragment.class.getSimpleName();

	public interface OnAuthTypeSelectedListener
	{
		void onAuthTypeSelected(String type);
	}

	private OnAuthTypeSelectedListener listener;

	public static ChooseAuthTypeFragment newInstance()
	{
		ChooseAuthTypeFragment f = new ChooseAuthTypeFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * The result is simply dropped when setListener has not been called.
	 */
	private void notifyResult(String result)
	{
		if (listener != null)
			listener.onAuthTypeSelected(result);
	}

	public void setListener(OnAuthTypeSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_choose_auth_type, container, false);
		if (v != null)
		{
			View button = v.findViewById(R.id.btn_mls_id);
			if (button != null)
			{
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyResult("mls");
					}
				});
			}

			button = v.findViewById(R.id.btn_email);
			if (button != null)
			{
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyResult("email");
					}
				});
			}

			button = v.findViewById(R.id.btn_phone_number);
			if (button != null)
			{
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyResult("sms");
					}
				});
			}

			button = v.findViewById(R.id.btn_cancel);
			if (button != null)
			{
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyResult(null);
					}
				});
			}
		}

		return v;
	}

	@Override
	public String getScreenName()
	{
		return TAG;
	}

	@Override
	public int getToolbarTitle()
	{
		// 0 means this screen has no toolbar title resource.
		return 0;
	}

	@Override
	public boolean onBackPressed()
	{
		// Back counts as cancel. Returning true reports the key as handled here.
		notifyResult(null);
		return true;
	}
}

/*
 * Dialog that asks the user to confirm or enter a phone number, prefilled from the "phone"
 * argument. The country picker holds a single entry and is disabled, so the code shown is +1. A
 * text watcher enables submit only while PhoneUtils.isValidPhone accepts the text. An input filter
 * caps the field at ten digits while letting formatting characters through. Submit disables the
 * button, shows progress, hides the keyboard and hands the phone text to a ResultListener as a
 * JsonPrimitive; resetSubmitState undoes the progress state.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.R;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ProgressTextView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmPhoneNumberFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener
{
	public static final String TAG = ConfirmPhoneNumberFragment.class.getSimpleName();
	public static final String ARG_PHONE = "phone";
	
	/**
	 * A country shown in the picker. Equality uses only the display name, and the one-argument
	 * constructor sets the dial code to "0".
	 */
	class CountryCode
	{
		private String name;
		private String dialCode;
		
		public CountryCode(String name)
		{
			this(name, "0");
		}
		
		public CountryCode(String name, String dialCode)
		{
			this.name = name;
			this.dialCode = dialCode;
		}
		
		public String getDialCode()
		{
			return dialCode;
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			boolean result = false;
			if (obj instanceof CountryCode)
			{
				// Compares display names, so a lookup object built with just a name matches the
				// stored entry that carries the real dial code.
				result = obj.toString().equals(this.toString());
			}
			return result;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
	}
	
	/**
	 * The closed spinner uses the bordered layout, and the open list uses the platform
	 * single-choice row.
	 */
	class CountryAdapter extends ArrayAdapter<CountryCode>
	{
		public CountryAdapter(Context context, List<CountryCode> countryCodes)
		{
			super(context, R.layout.spinner_bordered, countryCodes);
			setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		}
	}
	
	protected ResultListener resultListener;

	private String phone;
	private List<CountryCode> countryCodes;
	
	protected EditText phoneNumberField;
	protected Button submitButton;
	protected TextView countryCodeView;
	protected ProgressTextView progressView;
	
	/**
	 * Builds the list once, on first call, with its only entry.
	 */
	private List<CountryCode> getCountryCodes()
	{
		if (countryCodes == null)
		{
			countryCodes = new ArrayList<CountryCode>();
			countryCodes.add(new CountryCode(getString(R.string.united_states_canada), "1"));
		}
		
		return countryCodes;
	}
	
	/**
	 * Needs getCountryCodes to have run first, since it reads the field directly. With the current
	 * single entry it returns 0.
	 */
	private int getDefaultCountryIndex()
	{
		return countryCodes.indexOf(new CountryCode(getString(R.string.united_states_canada)));
	}
	
	public static ConfirmPhoneNumberFragment newInstance()
	{
		return new ConfirmPhoneNumberFragment();
	}

	/**
	 * Copies the "phone" member into the arguments only when it is present and not JSON null. The
	 * value is read with getAsString.
	 */
	public static ConfirmPhoneNumberFragment newInstanceWithPhone(final JsonObject w)
	{
		ConfirmPhoneNumberFragment fragment = new ConfirmPhoneNumberFragment();
		Bundle args = new Bundle();
		
		if (w.has(ARG_PHONE))
		{
			final JsonElement phone = w.get(ARG_PHONE);
			if (!phone.isJsonNull())
			{
				args.putString(ARG_PHONE, phone.getAsString());
			}
		}
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_confirm_phone_number, container, false);
		
		Context context = v.getContext();
		// Asks for the keyboard as soon as the view is inflated. onViewCreated asks again once the
		// phone field exists.
		ViewUtils.setKeyboardVisible(context, v, true);
		
		KeyboardUtils.blockTouch(v);
		
		CountryAdapter adapter = new CountryAdapter(v.getContext(), getCountryCodes());
		Spinner list = v.findViewById(R.id.country_list);
		list.setAdapter(adapter);
		list.setBackgroundResource(0);
		list.setOnItemSelectedListener(this);
		// The default entry is selected before the spinner is disabled, so the user cannot change
		// it.
		list.setSelection(getDefaultCountryIndex());
		list.setEnabled(false);
		
		countryCodeView = v.findViewById(R.id.country_code);
		// Set up front to "+1". onItemSelected writes the same text from the selected entry.
		countryCodeView.setText("+1");
		
		submitButton = v.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The button stays disabled with progress showing until resetSubmitState is
				// called.
				submitButton.setEnabled(false);
				progressView.setVisibility(View.VISIBLE);
				progressView.setIsLoading(true);
				
				String phone = phoneNumberField.getText().toString();
				String countryCode = countryCodeView.getText().toString();
				submitPhone(phone, countryCode);
			}
		});
		
		phoneNumberField = v.findViewById(R.id.phone_number);
		phoneNumberField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every edit, so the button tracks validity as the user types and as the
				// prefilled text is set.
				if (PhoneUtils.isValidPhone(s.toString(), false))
				{
					submitButton.setEnabled(true);
				}
				else
				{
					submitButton.setEnabled(false);
				}
			}
		});
		
		phoneNumberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// Sets the argument phone after formatting. Both watchers above run on this text.
		phoneNumberField.setText(PhoneUtils.formatPhone(phone));
		// Caps the field at ten digits while passing through non-digit characters. For example,
		// with 8 digits already present and "6789" typed at the end, maxNumChars is 10 - 8 = 2, so
		// "67" is kept. With 9 digits and "1-2" pasted, maxNumChars is 1, there is one non-digit,
		// and "1-" is kept. With 10 digits, any new input returns "" and is rejected.
		phoneNumberField.setFilters(new InputFilter[]
		{
			new InputFilter()
			{
				@Override
				public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
				{
					final String srcString = src.toString();
					final String dstString = dst.toString();
					
					final int nonNumericChars = (srcString.length()
							- (srcString.replaceAll("\\D+", "").length()));
					
					final int maxNumChars = 10 -
							((dstString.replaceAll("\\D+", "").length()) - (dend - dstart));
					
					if (maxNumChars <= 0)
					{
						// No input allowed . . . full or over full
						return "";
					}
					else if (maxNumChars >= (end - start))
					{
						// Input allowed fully
						return null;
					}
					else
					{
						// Input allowed partially
						int keepEnd = start + maxNumChars;
						// Input complete supplementary characters properly
						if (Character.isHighSurrogate(src.charAt(keepEnd - 1)))
						{
							// If the cut would split a surrogate pair, the high half is dropped
							// too. When that leaves nothing, the input is rejected.
							if (--keepEnd == start)
							{
								// Input no supplementary character
								return "";
							}
						}
						
						// Input characters up to max + non-numeric
						return src.subSequence(start, Math.min(keepEnd + nonNumericChars, end));
					}
				}
			}
		});
		
		progressView = v.findViewById(R.id.progress);
		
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
		return 0;
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		// phone stays null when the argument is missing.
		super.onCreate(bundle);
		
		if (getArguments() != null)
		{
			if (getArguments().containsKey(ARG_PHONE))
			{
				phone = getArguments().getString(ARG_PHONE);
			}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
	{
		// Shows "+" followed by the chosen entry's dial code, for example "+1".
		CountryCode countryCode = countryCodes.get(position);
		countryCodeView.setText(String.format("+%s", countryCode.getDialCode()));
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);
		
		// Shows the keyboard on the phone field with no delay once the view exists.
		ViewUtils.setKeyboardVisibleDelayed(getActivity(), phoneNumberField, true, 0L);
	}

	/**
	 * Restores the button and hides progress after a submit has been handled.
	 */
	public void resetSubmitState()
	{
		progressView.setIsLoading(false);
		progressView.setVisibility(View.GONE);
		submitButton.setEnabled(true);
	}

	public void setResultListener(final ResultListener listener)
	{
		resultListener = listener;
	}

	public void showError(final String message)
	{
		showAlertDialog(getString(R.string.error), message, false);
	}

	/**
	 * Hides the keyboard, then passes the field's text, including any formatting characters, to
	 * the listener. With no listener set, nothing further happens here.
	 */
	protected void submitPhone(final String phone, final String country_code)
	{
		ViewUtils.setKeyboardVisibleDelayed(getActivity(), phoneNumberField, false, 0L);
		
		if (resultListener != null) 
		{
			resultListener.onResult(new JsonPrimitive(phone));
		}
	}
	
	/**
	 * Receives the submitted phone wrapped as a JsonElement.
	 */
	public interface ResultListener 
	{
		void onResult(JsonElement result);
	}
}

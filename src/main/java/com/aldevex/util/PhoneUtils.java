package com.aldevex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.aldevex.BaseApplication;
import com.aldevex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PhoneUtils is a helper class with static methods for dealing with Android phone services.
 * Calls and SMS show an alert instead when the device has no telephony hardware.
 */

public class PhoneUtils {
	/**
	 * Callbacks from the call-or-text dialog. Each runs after dial or sendSms returns, even when
	 * no telephony was found and only the alert was shown.
	 */
	static public interface PhoneActionListener {
		void onCall(String phoneNumber);
		void onSms(String phoneNumber);
	}

	/**
	 * Returns true when the device has telephony. Otherwise it shows an alert, with call or SMS
	 * wording chosen by isCall, and returns false. Callers use it as a guard, so the alert is a
	 * side effect of the check.
	 */
	static boolean showNoPhoneAlert(final Context context, final boolean isCall) {
		final TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.no_phone_available_title)
					.setMessage(isCall ? R.string.no_phone_available_message : R.string.no_sms_available_message)
					.setNeutralButton(R.string.ok, null)
					.show();

			return false; // no phone
		}

		// this must be a phone, so we should be able to continue
		return true;
	}

    /**
     * The same telephony test as showNoPhoneAlert, without UI, using the application's system
     * service.
     */
    public static boolean hasPhone() {
        final TelephonyManager teleManager = (TelephonyManager)BaseApplication.getSystemServiceByName(Context.TELEPHONY_SERVICE);
        return teleManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	public static void dial(final Context context, final String phoneNumber) {
		// Null context, null number or no telephony does nothing. ACTION_DIAL only fills in the
		// dialer; the user still places the call.
		if (context != null && phoneNumber != null && showNoPhoneAlert(context, true)) {
			final String localPhoneNumber = normalizePhone(phoneNumber);
			final Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", localPhoneNumber, null));
			context.startActivity(dial);
		}
	}

	/**
	 * Only format 10 digit phone numbers, dropping the first digit of longer numbers
	 * @param phoneNumber the phone number to format
	 * @return the formatted phone number
	 */
	public static String formatPhone(final String phoneNumber) {
		// Null and empty input come back unchanged. "1-555-123-4567" has 11 digits, drops the
		// leading 1 and becomes "(555) 123-4567". Any other digit count comes back as bare digits.
		String ret = phoneNumber;
		if (!TextUtils.isEmpty(phoneNumber)) {
			ret = phoneNumber.replaceAll("\\D+", "");

			if (ret.length() > 10) {
				// Too big, drop the first digit
				ret = ret.substring(1);
			}
			final int fullLength = ret.length();
			if (fullLength == 10) {
				ret = "(" + ret.substring(0, 3) + ") " + ret.substring(3, 6) + "-" + ret.substring(6, 10);
			}
		}
		return ret;
	}

	/**
	 * Only digits are counted: 11 starting with 1, or 9 or 10 not starting with 1, are valid. Null
	 * is invalid.
	 */
	public static boolean isValidPhone(final String phoneNumber, final boolean filterTollFree) {
		boolean ret = false;
		if (phoneNumber != null) {
			// first, strip out any non-digits
			String testPhone = phoneNumber.replaceAll("\\D+", "");
			if (!TextUtils.isEmpty(testPhone)) {
				// check for number length
				if ((testPhone.startsWith("1") && testPhone.length() == 11) ||
						(!testPhone.startsWith("1") && testPhone.length() == 10) ||
						(!testPhone.startsWith("1") && testPhone.length() == 9) ||
						(testPhone.startsWith("+1") && testPhone.length() == 12))
				{
					ret = true;
				}
			}

			// This runs even when the length check failed, and can only change the result to
			// false.
			if (filterTollFree && testPhone.matches("1?(800|888|877|866|855|844).*")) {
				// toll free number
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Helper method for checking for test accounts.
	 *
	 * @param phoneNumber the phone number of the account
	 * @param emailAddress the email address of the account
	 * @return true if this is a test account
	 */
	public static boolean isTestAccount(final String phoneNumber, final String emailAddress) {
		// emailAddress is read only when the phone number matches, so it may be null otherwise.
		return "1234567890".equals(phoneNumber) && emailAddress.toLowerCase().contains("@mailinator.com");
	}

	/**
	 * Normalize phone number to a short code or a +1 number, based on its digits
	 * @param phoneNumber the phoneNumber to be normalized
	 * @return the normalized phone number, or the given number if it doesn't match
	 */
	public static String normalizePhone(final String phoneNumber) {
		// phoneNumber must not be null. Five or six digits are kept as a short code. Ten digits,
		// or eleven with a leading 1, become "+1" plus ten digits, so "(555) 123-4567" gives
		// "+15551234567". Anything else is returned as given, punctuation included.
		String newPhoneNumber = phoneNumber;
		final String digitsOnly = phoneNumber.replaceAll("[^0-9]", "");

		final Pattern pattern = Pattern.compile("^(([0-9]{5,6})|1?([0-9]{3})([0-9]{3})([0-9]{4}))$");
		final Matcher matcher = pattern.matcher(digitsOnly);
		if (matcher.find()) {
			final String shortPhone = matcher.group(2);
			final String long_1 = matcher.group(3);
			final String long_2 = matcher.group(4);
			final String long_3 = matcher.group(5);

			if (shortPhone != null) {
				newPhoneNumber = shortPhone;
			} else if (long_1 != null && long_2 != null && long_3 != null) {
				newPhoneNumber = "+1" + long_1 + long_2 + long_3;
			}
		}

		return newPhoneNumber;
	}

	public static void showCallOrTextDialog(final Context context, final String phoneNumber,
			final PhoneActionListener phoneActionListener) {
		// context must not be null here, because the title is read before the null check in the
		// called method.
		showCallOrTextDialogWithTitle(context, context.getString(R.string.call_or_text_title),
				phoneNumber, phoneActionListener);
	}

	public static void showCallOrTextDialogWithTitle(final Context context, final String title,
			final String phoneNumber, final PhoneActionListener phoneActionListener) {
		if (context != null && phoneNumber != null) {
			final String message = context.getResources().getString(R.string.call_or_text_messsage);

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) {
				builder.setTitle(title);
			}

			// The positive button calls and the negative button texts. The listener is told after
			// the action is attempted.
			builder.setMessage(message)
					.setPositiveButton(R.string.call_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int i) {
							PhoneUtils.dial(context, phoneNumber);
							if (phoneActionListener != null) {
								phoneActionListener.onCall(phoneNumber);
							}
						}
			})
			.setNegativeButton(R.string.sms_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i) {
					PhoneUtils.sendSms(context, phoneNumber);
					if (phoneActionListener != null) {
						phoneActionListener.onSms(phoneNumber);
					}
				}
			});
			builder.show();
		}
	}

	public static void sendSms(final Context context, final String phoneNumber) {
		// The chooser lets the user pick an SMS app. If no app can handle it, the exception is
		// logged and nothing else happens.
		if (context != null && phoneNumber != null && showNoPhoneAlert(context, false)) {
			try {
				final String title = context.getString(R.string.share_via);
				final String localPhoneNumber = normalizePhone(phoneNumber);

				final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", localPhoneNumber, null));
				context.startActivity(Intent.createChooser(sendIntent, title));
			} catch (final ActivityNotFoundException e) {
				e.printStackTrace(); // no SMS app available, ignore and do nothing
			}
		}
	}
}

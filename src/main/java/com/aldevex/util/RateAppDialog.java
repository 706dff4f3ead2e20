package com.aldevex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;

public class RateAppDialog
{
	public static void showRateAppDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		dialog.setTitle(context.getString(R.string.rate_app_title));
		dialog.setMessage(context.getString(R.string.rate_app_message));
		// Closing by back or an outside tap runs neither listener, so no flag is written.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.rate_app_no_thanks), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
				editor.putBoolean("askInMoreDays", true);
				editor.apply();
			}
		});
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.rate_app_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
				// Written before the store launch, so the prompt stays suppressed even if no app
				// can open the link.
				editor.putBoolean("dontShowAgain", true);
				editor.apply();
				
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  context.getPackageName()));
					context.startActivity(intent);
				}
				catch (Exception e)
				{
					// Catches any launch failure, such as ActivityNotFoundException when nothing
					// handles the market scheme, and shows a toast instead of crashing.
					Toast.makeText(context, "Please install Android Market on your device", Toast.LENGTH_SHORT).show();
				}
				
				// analytics
				HsAnalytics.trackSimpleEvent("menu", "rate our app");
			}
		});
		
		dialog.show();

	}
}

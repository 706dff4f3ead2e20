/*
 * Shows the profile of the agent whose details are stored in the app's shared preferences: name,
 * office, photo, phone, email, license number and an inline message box. createContentView
 * inflates the layout, decides whether the MLS logo is shown, and then calls populateAgentInfo,
 * which fills the text fields and calls the bind methods that wire the tap actions. What the user
 * is allowed to do depends on AgentBranding.isAgentRole(): in the agent role an edit button can
 * open EditProfileFragment, and otherwise the user can remove the branded agent. BrandConfig flags
 * decide whether removal is offered and whether it asks for confirmation first.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;
import com.aldevex.widgets.InlineMessageView;
import com.aldevex.widgets.WebImage;

/**
 * Displays the profile of the branded agent.
 */
public class AgentProfileFragment extends BaseDialogFragment
{
	public static final String TAG = AgentProfileFragment.class.getSimpleName();

	private View rootView;

	public static AgentProfileFragment newInstance()
	{
		AgentProfileFragment f = new AgentProfileFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * Opens EditProfileFragment, which is shown on the parent fragment manager. The tapped button
	 * and the agent photo become shared elements under the names "actionButton" and "agentImage",
	 * and this fragment fades out.
	 */
	void openEditProfile(View actionButton)
	{
		EditProfileFragment f = EditProfileFragment.newInstance();

		// Configure the shared element transition (but only if the activity is available)
		Pair<View, String> shared1 = null;
		Pair<View, String> shared2 = null;
		// Transitions are set up only when an activity is attached. Without one, both pairs stay
		// null and the edit screen opens with no shared elements.
		if (getActivity() != null)
		{
			Transition sharedElement = TransitionInflater.from(getActivity()).inflateTransition(R.transition.bounds_change_transition);
			f.setSharedElementEnterTransition(sharedElement);
			f.setEnterTransition(new Fade());
			this.setExitTransition(new Fade());
			f.setSharedElementReturnTransition(sharedElement);

			View agentPhoto = rootView.findViewById(R.id.agent_photo);
			shared1 = Pair.create(actionButton, "actionButton");
			shared2 = Pair.create(agentPhoto, "agentImage");
		}

		FragmentUtils.showFragment(getParentFragmentManager(), f, shared1, shared2);
		HsAnalytics.trackLabeledEvent("agent branding", "edit my profile", AgentBranding.getAgentLabel());
	}

	/**
	 * Removal path for the remove-preferred-agent button. It shows a BrandPromptDialogFragment on
	 * the child fragment manager, so the prompt is tied to this fragment's lifecycle. It does
	 * nothing at all when no activity is attached.
	 */
	void showRemovePreferredAgentDialog()
	{
		if (getActivity() != null)
		{
			HsAnalytics.trackLabeledEvent("agent branding", "tap remove branded agent", AgentBranding.getAgentLabel());
			BrandPromptDialogFragment.BrandPromptCallback cb = new BrandPromptDialogFragment.BrandPromptCallback()
			{
				@Override
				public void onConfirmed()
				{
					// After a confirmed prompt, this profile closes itself only when it is shown
					// as an alert. Declining leaves everything as it is.
					if (AgentProfileFragment.this.isAlertMode())
						AgentProfileFragment.this.dismissDialog();
				}

				@Override
				public void onDeclined()
				{
				}
			};
			BrandPromptDialogFragment f = BrandPromptDialogFragment.newInstance(null, cb);
			f.setAlertMode(true);
			f.show(getChildFragmentManager(), BrandPromptDialogFragment.class.getSimpleName());
		}
	}

	/**
	 * Removal path for the remove-branded-agent button. Both branches end the same way, with
	 * AgentBranding.clearAgentBranding(true) followed by dismissDialog(). When the
	 * mraAgentRemovalConfirmationDialog flag is set, that happens only after the user taps Remove.
	 * The agent's name in the question comes from preferences, and it is blank if no name is
	 * stored.
	 */
	void removeBrandedAgent()
	{
		HsAnalytics.trackLabeledEvent("agent branding", "tap remove branded agent", AgentBranding.getAgentLabel());
		if (BrandConfig.getInstance().getBoolean("mraAgentRemovalConfirmationDialog"))
		{
			String agentName = BaseApplication.getSharedPrefs().getString("agentName", "");
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Remove Agent?")
				.setMessage("Do you want to remove " + agentName + " as your preferred agent?")
				.setPositiveButton("Remove", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AgentBranding.clearAgentBranding(true);
						dismissDialog();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel only records the decline; the branding is kept.
						HsAnalytics.trackLabeledEvent("agent branding", "decline remove branded agent", AgentBranding.getAgentLabel());
					}
				})
				.create();
			dialog.show();
		}
		else
		{
			AgentBranding.clearAgentBranding(true);
			dismissDialog();
		}
	}

	/**
	 * Refreshes every field from preferences. It can be called again from outside, and it does
	 * nothing until createContentView has set rootView. The bind methods below use rootView
	 * without checking it, so they rely on this guard.
	 */
	public void populateAgentInfo()
	{
		if (rootView != null)
		{
			SharedPreferences prefs = BaseApplication.getSharedPrefs();

			TextView agentName = rootView.findViewById(R.id.agent_name);
			if (agentName != null)
				agentName.setText(prefs.getString("agentName", ""));

			TextView agentCompanyName = rootView.findViewById(R.id.agent_broker_name);
			if (agentCompanyName != null)
			{
				String agentOfficeName = prefs.getString("agentOfficeName", "");
				agentCompanyName.setText(agentOfficeName);
				// An empty office name hides the view, so no blank line is left in the layout.
				agentCompanyName.setVisibility(TextUtils.isEmpty(agentOfficeName) ? View.GONE : View.VISIBLE);
			}

			// Download the agent photo
			String photoUrl = prefs.getString("agentPhoto", "");
			// The photo is loaded here as well as in createContentView, so an outside refresh also
			// picks up a changed photo URL.
			WebImage agentPhoto = rootView.findViewById(R.id.agent_photo);
			if (agentPhoto != null)
				agentPhoto.loadImage(photoUrl);

			bindPhone();
			bindEmail();
			bindMessaging();

			// Populate the agent's License Number
			TextView licenseNumber = rootView.findViewById(R.id.agent_license_number);
			if (licenseNumber != null)
			{
				String value = prefs.getString("agentLicenseNumber", "");
				if (!TextUtils.isEmpty(value))
				{
					licenseNumber.setVisibility(View.VISIBLE);
					licenseNumber.setText(value);
				}
				else
					licenseNumber.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The email text, its container and its divider share one visibility, so a missing email hides
	 * the whole row. Tapping the container hands the captured address to EmailValidator.sendEmail
	 * and logs the event.
	 */
	void bindEmail()
	{
		TextView emailValue = rootView.findViewById(R.id.email_value);
		if (emailValue != null)
		{
			final String email = BaseApplication.getSharedPrefs().getString("agentEmail", "");
			boolean visible = !TextUtils.isEmpty(email);
			emailValue.setVisibility(visible ? View.VISIBLE : View.GONE);
			emailValue.setText(email);

			View emailContainer = rootView.findViewById(R.id.agent_email_container);
			if (emailContainer != null)
			{
				View emailDivider = rootView.findViewById(R.id.email_container_divider);
				if (emailDivider != null)
					emailDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
				emailContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
				emailContainer.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						EmailValidator.sendEmail(getActivity(), email);
						HsAnalytics.trackLegacyEvent("agent branding", "email branded agent", AgentBranding.getAgentLabel(), "EmailBrandedAgent");
					}
				});
			}
		}
	}

	/**
	 * Whether the message row appears is decided later: lookupRecipient reports through
	 * onRecipientResolved, and the container is shown only if the recipient is available. Until
	 * that callback arrives, the container keeps the visibility it has in the layout.
	 */
	void bindMessaging()
	{
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		final String agentId = prefs.getString("agentId", "");
		final String mlsAgentId = prefs.getString("mlsAgentId", "");
		final InlineMessageView messageView = rootView.findViewById(R.id.agent_inline_message);
		if (messageView != null && agentId != null && mlsAgentId != null)
		{
			final View msgContainer = rootView.findViewById(R.id.agent_message_container);
			messageView.lookupRecipient(agentId, mlsAgentId, new InlineMessageView.StatusListener()
			{
				@Override
				public void onRecipientResolved(boolean available)
				{
					msgContainer.setVisibility(available ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onSent(boolean success)
				{

				}
			});
			messageView.setSendToHint(prefs.getString("agentName", ""));
			messageView.setAnalyticsParams("chat", "send from agent profile", AgentBranding.formatAgentLabel(null), "from agent profile");
		}
	}

	/**
	 * The binding runs only when both the number and label views exist. The label text comes from
	 * an int resource id stored under agentPhoneType, with the default phone label used if none is
	 * stored.
	 */
	void bindPhone()
	{
		final TextView phoneNumber = rootView.findViewById(R.id.phone_number_value);
		TextView phoneNumberLabel = rootView.findViewById(R.id.phone_number_label);
		if (phoneNumber != null && phoneNumberLabel != null)
		{
			final String number = BaseApplication.getSharedPrefs().getString("agentPhoneNumber", "");

			int labelResId = BaseApplication.getSharedPrefs().getInt("agentPhoneType", R.string.agent_profile_phone_default_label);
			phoneNumberLabel.setText(labelResId);

			boolean visible = !TextUtils.isEmpty(number);
			phoneNumber.setVisibility(visible ? View.VISIBLE : View.GONE);
			phoneNumber.setText(number);

			View phoneContainer = rootView.findViewById(R.id.agent_phone_number_container);
			if (phoneContainer != null)
			{
				// The container and its divider are hidden when the number is empty. The row gets
				// a click listener only when PhoneUtils.hasPhone() reports a phone, and the
				// call-or-text dialog then only logs which action was chosen.
				phoneContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

				// Set OnClick callbacks if the device has the ability to call/text
				if (PhoneUtils.hasPhone())
				{
					phoneContainer.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							PhoneUtils.showCallOrTextDialog(getActivity(), number, new PhoneUtils.PhoneActionListener()
							{
								@Override
								public void onCall(String number)
								{
									HsAnalytics.trackLegacyEvent("agent branding", "call branded agent", AgentBranding.getAgentLabel(), "CallBrandedAgent");
								}

								@Override
								public void onSms(String number)
								{
									HsAnalytics.trackLegacyEvent("agent branding", "text branded agent", AgentBranding.getAgentLabel(), "TextBrandedAgent");
								}
							});
						}
					});
				}

				View phoneDivider = rootView.findViewById(R.id.phone_container_divider);
				if (phoneDivider != null)
					phoneDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_agent_profile, container, false);
		if (rootView != null)
		{
			SharedPreferences prefs = BaseApplication.getSharedPrefs();

			boolean showLogo = false;
			WebImage mlsLogo = rootView.findViewById(R.id.agent_mls_logo);
			if (mlsLogo != null)
			{
				String logoUrl = prefs.getString("agentMlsLogo", "");
				// The MLS logo appears only if a logo URL is stored and the user has the agent
				// role. Later layout of the photo depends on this result.
				showLogo = !TextUtils.isEmpty(logoUrl) && AgentBranding.isAgentRole();
				if (showLogo)
					mlsLogo.loadImage(logoUrl);
				mlsLogo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
			}

			WebImage agentPhoto = rootView.findViewById(R.id.agent_photo);
			if (agentPhoto != null)
			{
				String photoUrl = prefs.getString("agentPhoto", "");
				agentPhoto.loadImage(photoUrl);

				// Center the agent photo when no MLS logo is shown
				if (!showLogo)
				{
					// With no logo beside it, the photo is centered horizontally. Its LEFT_OF
					// anchor is cleared with a subject of 0 and the right margin is dropped, so it
					// no longer leaves room for the logo. This is applied only when the photo sits
					// in a RelativeLayout.
					ViewGroup.LayoutParams lp = agentPhoto.getLayoutParams();
					if (lp instanceof RelativeLayout.LayoutParams)
					{
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
						rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						rlp.addRule(RelativeLayout.LEFT_OF, 0);
						rlp.rightMargin = 0;
						agentPhoto.setLayoutParams(rlp);
					}
				}
			}

			populateAgentInfo();

			// isAgentRole stays false when the remove button is missing from the layout. In that
			// case the edit button below is never shown either.
			boolean isAgentRole = false;
			View removeButton = rootView.findViewById(R.id.btn_remove_preferred_agent);
			if (removeButton != null)
			{
				isAgentRole = AgentBranding.isAgentRole();
				// Agents viewing their own profile cannot remove themselves, so the button is
				// hidden for the agent role.
				removeButton.setVisibility(isAgentRole ? View.GONE : View.VISIBLE);
				removeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showRemovePreferredAgentDialog();
					}
				});
			}

			View removeButton2 = rootView.findViewById(R.id.btn_remove_branded_agent);
			if (removeButton2 != null)
			{
				removeButton2.setVisibility(View.VISIBLE);
				removeButton2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						removeBrandedAgent();
					}
				});

				// This button is shown and wired first, then hidden unless the
				// mraRemoveAgentBranding brand flag is on.
				if (!BrandConfig.getInstance().getBoolean("mraRemoveAgentBranding"))
					removeButton2.setVisibility(View.GONE);
			}

			View editButton = rootView.findViewById(R.id.btn_edit_profile);
			if (editButton != null)
			{
				// The edit button is made visible only in the agent role; otherwise it keeps its
				// layout default.
				if (isAgentRole && AgentBranding.isAgentRole())
				{
					editButton.setVisibility(View.VISIBLE);
					editButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							openEditProfile(v);
						}
					});
				}
			}
		}

		return rootView;
	}

	@Override
	public String getScreenName()
	{
		return TAG;
	}

	@Override
	public int getDialogId()
	{
		return -9999;
	}

	@Override
	public int getToolbarTitle()
	{
		// Picks the title for the agent's own profile or for a branded agent's profile.
		return AgentBranding.isAgentRole() ? R.string.agent_profile_self_title : R.string.agent_profile_branded_title;
	}

	@Override
	public void onDestroyView()
	{
		// Before the view is torn down, any fragment in the settings_fragment container of the
		// parent manager is removed as well. commitAllowingStateLoss lets this commit go through
		// even after state has been saved.
		FragmentManager fm = getParentFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.settings_fragment);
		if (fragment != null)
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		super.onDestroyView();
	}
}

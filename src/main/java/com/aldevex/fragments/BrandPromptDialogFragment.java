/*
 * Asks the user to confirm attaching account branding to an agent, or removing it when the agent
 * is null, and applies the change if they accept. onStart runs ConfirmPromptTask, which posts the
 * stored credentials and optional agent id to a brand-prompt URL and fills the title, message and
 * button text from the reply's "confirm" object. The okay button runs UpdateAccountTask; a
 * returned id leads to onBrandingUpdated, which applies branding, role and search configuration
 * and then calls onConfirmed. The cancel button, failed requests, missing prompt data and
 * cancelled tasks each end in onDeclined. Both tasks read the shared agent and promptView fields.
 */
package com.aldevex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.models.Agent;
import com.aldevex.widgets.ProgressTextView;

import api.client.MlsApiService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskUtils;

public class BrandPromptDialogFragment extends BaseDialogFragment {
	
	public static final String TAG = BrandPromptDialogFragment.class.getSimpleName();
	
	/**
	 * Receives the outcome; onConfirmed is called only from onBrandingUpdated, after branding has
	 * been applied.
	 */
	public interface BrandPromptCallback {
		public void onConfirmed();
		public void onDeclined();
	}

	/**
	 * Both task references are kept so onCancel can stop whichever request is still running.
	 */
	protected ConfirmPromptTask confirmTask;
	protected UpdateAccountTask updateTask;
	protected BrandPromptCallback callback;
	/**
	 * Read from the arguments in createContentView; while null, no agent_id is sent and onCancel
	 * logs the remove-branding action.
	 */
	protected Agent agent;
	
	/**
	 * Every setter checks this for null, so calls made before inflation do nothing.
	 */
	private View promptView;
	
	class ConfirmPromptTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Stays null after any caught failure or an empty or missing "confirm" object;
			// onPostExecute treats null as a decline.
			String[] confirmText = null;
			try {
				SharedPreferences prefs = BaseApplication.getSharedPrefs();
				// Missing preferences become empty strings and are sent unchanged.
				String username = prefs.getString("username", "");
				String passwordHashed = prefs.getString("password", "");
				Map<String, String> actionParams = new HashMap<String, String>();
				actionParams.put("email_address", username);
				actionParams.put("password", passwordHashed);
				if (agent != null) {
					actionParams.put("agent_id", agent.getAgentId());
				}
				String confirmUrl = BaseApplication.getBaseMraUrl() + "/account/brandprompt/" + BrandConfig.getInstance().getString("mraCustomerShortCode");
				InputStream stream = BaseHttpService.create().executeRequest(confirmUrl, actionParams);
				JSONObject data = new JSONObject(HttpUtils.readStream(stream));
				JSONObject confirmData = data.optJSONObject("confirm");
				if (confirmData != null && confirmData.length() > 0) {
					// The order title, message, okay, cancel must match the indices read in
					// onPostExecute; JSON nulls become Java null instead of the text "null" that
					// optString would return.
					confirmText = new String[] {
						confirmData.isNull("title") ? null : confirmData.optString("title"),
						confirmData.isNull("message") ? null : confirmData.optString("message"),
						confirmData.isNull("ok_button") ? null : confirmData.optString("ok_button"),
						confirmData.isNull("cancel_button") ? null : confirmData.optString("cancel_button")
					};
				}
			} catch (AldeVexException e) {
				// Each failure is only logged, so the task returns null and the dialog closes as
				// declined.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return confirmText;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// With no prompt data the dialog is dismissed and declined instead of showing the prompt.
			if (result != null) {
				if (result.length >= 4) {
					setTitleText(result[0]);
					setMessageText(result[1]);
					setOkayText(result[2]);
					setCancelText(result[3]);
				}
				// Hides the progress view and shows the title, message and both buttons.
				setLoadingState(false);
			} else {
				// The host may have saved its state or been recreated since the request started.
				if (isAdded()) {
					dismissAllowingStateLoss();
				}
				if (callback != null) {
					callback.onDeclined();
				}
			}
		}
		
		@Override
		protected void onCancelled(String[] result) {
			// Runs when onCancel stops this task, so a cancelled load also reports a decline.
			if (callback != null) {
				callback.onDeclined();
			}
		}
	}
	
	class UpdateAccountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// The returned id becomes the agent role; null after a logged failure sends
				// onPostExecute down the decline path.
				String agentId = MlsApiService.getInstance().fetchSearchContext(agent);
				return agentId;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPreExecute() {
			// Swaps the prompt content for the progress view while the account update runs.
			setLoadingState(true);
			setProgressText("Updating your account...");
		}
		
		@Override
		protected void onPostExecute(String agentId) {
			if (agentId != null) {
				onBrandingUpdated(agentId);
			} else {
				// The host may have saved its state or been recreated since the request started.
				if (isAdded()) {
					dismissAllowingStateLoss();
				}
				if (callback != null) {
					callback.onDeclined();
				}
			}
		}
		
		@Override
		protected void onCancelled(String result) {
			if (callback != null) {
				callback.onDeclined();
			}
		}
	}
	
	/**
	 * @param agent the agent to be updated, or null to remove branding
	 */
	public static BrandPromptDialogFragment newInstance(Agent agent, BrandPromptCallback callback) {
		BrandPromptDialogFragment frag = new BrandPromptDialogFragment();
		// The callback is kept on the instance, not in the Bundle, so a fragment rebuilt from its
		// arguments has none until setCallback is called again.
		frag.setCallback(callback);
		Bundle args = new Bundle();
		// The whole Agent is stored under "agent_id"; createContentView reads it back with the
		// same key.
		args.putParcelable("agent_id", agent);
		frag.setArguments(args);
		return frag;
	}

	protected void onBrandingUpdated(String agentId) {
		// The dialog closes before branding is applied, and onConfirmed fires last.
		dismiss();
		
		AgentBranding.updateAgentBranding(agent, false);
		// Hyphens become underscores, so an id "abc-12" gives role "abc_12", which is also passed
		// to processSearchConfiguration.
		String role = agentId.replace("-", "_");
		AgentBranding.setAgentRole(role);
		BaseApplication app = BaseApplication.getInstance();
		app.processSearchConfiguration(role, true);
		
		if (callback != null) {
			callback.onConfirmed();
		}
	}

	public void setCallback(BrandPromptCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Like the other setters below, does nothing before inflation or if the layout lacks the id.
	 */
	protected void setCancelText(String text) {
		if (promptView != null) {
			TextView cancelButton =promptView.findViewById(R.id.prompt_button_cancel);
			if (cancelButton != null) {
				cancelButton.setText(text);
			}
		}
	}

	protected void setMessageText(String text) {
		if (promptView != null) {
			TextView msg = promptView.findViewById(R.id.prompt_message);
			if (msg != null) {
				msg.setText(text);
			}
		}
	}
	
	protected void setOkayText(String text) {
		if (promptView != null) {
			TextView okayButton = promptView.findViewById(R.id.prompt_button_okay);
			if (okayButton != null) {
				okayButton.setText(text);
			}
		}
	}
	
	protected void setProgressText(String text) {
		if (promptView != null) {
			ProgressTextView progress = promptView.findViewById(R.id.prompt_progress);
			if (progress != null) {
				// Keeps the progress view in its loading state and changes only its label.
				progress.updateLoading(true, text);
			}
		}
	}
	
	protected void setTitleText(String text) {
		if (promptView != null) {
			TextView title = promptView.findViewById(R.id.prompt_title);
			if (title != null) {
				title.setText(text);
			}
		}
	}
	
	/**
	 * The progress view is visible exactly when the title, message and both buttons are hidden.
	 */
	protected void setLoadingState(boolean isLoading) {
		if (promptView != null) {
			View progress = promptView.findViewById(R.id.prompt_progress);
			if (progress != null) {
				progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
			View title = promptView.findViewById(R.id.prompt_title);
			if (title != null) {
				title.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
			View msg = promptView.findViewById(R.id.prompt_message);
			if (msg != null) {
				msg.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
			View okayButton = promptView.findViewById(R.id.prompt_button_okay);
			if (okayButton != null) {
				okayButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
			View cancelButton = promptView.findViewById(R.id.prompt_button_cancel);
			if (cancelButton != null) {
				cancelButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		promptView = inflater.inflate(R.layout.fragment_brand_prompt_dialog, container);
		
		if (getArguments() != null) {
			// The agent field is null until this runs, so any task started earlier would send no
			// agent id.
			agent = getArguments().getParcelable("agent_id");
		}
		
		if (promptView != null) {
			ProgressTextView progress = promptView.findViewById(R.id.prompt_progress);
			if (progress != null) {
				// The progress view starts loading while ConfirmPromptTask fetches the prompt
				// text.
				progress.setIsLoading(true);
			}
			
			View okayButton = promptView.findViewById(R.id.prompt_button_okay);
			if (okayButton != null) {
				okayButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The earlier update task is cancelled and replaced, so the field always
						// holds the latest request for onCancel to stop.
						TaskUtils.cancelTask(updateTask, true);
						updateTask = new UpdateAccountTask();
						updateTask.execute();
					}
				});
			}
			
			View cancelButton = promptView.findViewById(R.id.prompt_button_cancel);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dlg = getDialog();
						if (dlg != null) {
							// dismiss() does not call onCancel, so it is called directly to stop
							// the tasks, report the decline and log the analytics event.
							onCancel(dlg);
						}
						dismiss();
					}
				});
			}
		}
		return promptView;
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
		
		TaskUtils.cancelTask(confirmTask, true);
		TaskUtils.cancelTask(updateTask, true);
		
		if (callback != null) {
			callback.onDeclined();
		}
		
		// The event action depends on whether an agent was given; the label is built from the
		// same, possibly null, agent.
		String action = (agent == null) ? "decline remove branded agent" : "decline brand to agent";
		HsAnalytics.trackLabeledEvent("agent branding", action, AgentBranding.formatAgentLabel(agent));
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart can run more than once, and each run starts a new prompt request.
		confirmTask = new ConfirmPromptTask();
		confirmTask.execute();
	}
}

/*
 * Loads an agent by id on a background thread and passes the result on in one of two modes chosen
 * by the constructor. With a listener, success or failure is reported to it; without one, branding
 * mode saves the agent's branding and posts a BRANDED event on the EventBus. loadAgent starts a
 * branding-mode task, and fetchAgent is the synchronous call both paths share.
 */
package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldevex.events.AgentEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.AgentHttpApi;
import com.aldevex.models.Agent;

import java.io.IOException;

import app.agent2.AgentBranding;
import events.EventBus;
import logging.Logger;

public class AgentDetailsTask extends AsyncTask<String, Void, Agent> {

  private static final String TAG = AgentDetailsTask.class.getSimpleName();

  /**
   * Returns null both for an empty id and when the request throws; the failure is logged rather
   * than passed to the caller.
   */
  public static Agent fetchAgent(String id) {
    if (!TextUtils.isEmpty(id)) {
      try {
        AgentHttpApi httpApi = new AgentHttpApi();
        return httpApi.getAgent(id);
      } catch (IOException | AldeVexException e) {
        Logger.error("Loading agent details failed!", e);
      }
    }

    return null;
  }

  public static void loadAgent(String id, boolean isRequestedForBranding) {
    // An empty id starts no task, so neither the branding nor the event happens.
    if (!TextUtils.isEmpty(id)) {
      new AgentDetailsTask(isRequestedForBranding).execute(id);
    }
  }

  private AgentLoadListener listener;
  private boolean brandedRequested;

  public AgentDetailsTask(AgentLoadListener listener) {
    this.listener = listener;
  }

  public AgentDetailsTask(boolean brandedRequested) {
    this.brandedRequested = brandedRequested;
  }

  @Override
  protected Agent doInBackground(String... params) {
    if (params.length == 0) {
      Logger.error("No agent id specified! Make sure to pass an agent id when calling 'execute(...)'");
      return null;
    }

    return fetchAgent(params[0]);
  }

  @Override
  public void onPostExecute(Agent agent) {
    // A listener takes priority; the listener constructor leaves brandedRequested false, so the
    // branding path runs only for tasks made with the boolean constructor.
    if (listener != null) {
      if (agent != null) {
        AgentBranding.markAgentUpdateChecked();
        listener.onAgentLoaded(agent);
      } else {
        listener.onAgentLoadFailed();
      }
    } else if (brandedRequested && agent != null) {
      AgentBranding.saveAgentBranding(agent, false);
      EventBus.post(new AgentEvent(agent, AgentEvent.Type.BRANDED, false));
    }
  }

  public interface AgentLoadListener {
    void onAgentLoaded(Agent agent);
    void onAgentLoadFailed();
  }
}

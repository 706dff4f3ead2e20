/*
 * Fetches an agent and builds share text for it in the background, then hands both to a listener
 * on the main thread. The agent is kept in a field between doInBackground and onPostExecute so the
 * callback can receive it along with the text.
 */
package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.models.Agent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

import api.client.MlsApiService;
import app.agent2.AgentBranding;

public class AgentShareTask extends AsyncTask<String, Void, String> {

  public interface AgentShareListener {

    void onShareReady(Agent agent, String vCard);

    void onError();
  }

  private Agent agent;
  /**
   * Held weakly so the running task does not keep the listener alive; a collected listener gets no
   * callback.
   */
  private WeakReference<AgentShareListener> listener;

  public AgentShareTask(AgentShareListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  @Override
  protected String doInBackground(String... params) {
    // The agent id must be passed as the first argument to execute.
    String agentId = params[0];

    try {
      agent = AgentBranding.fetchAgent(agentId, false);
      return MlsApiService.getInstance().fetchSearchContext(agent);
    } catch (AldeVexException | IOException | JSONException e) {
      // Any of these failures becomes null, which onPostExecute reports as onError.
      return null;
    }
  }

  @Override
  protected void onPostExecute(String vCard) {
    if (listener != null && listener.get() != null) {
      if (!TextUtils.isEmpty(vCard)) {
        listener.get().onShareReady(agent, vCard);
      } else {
        listener.get().onError();
      }
    }
  }
}

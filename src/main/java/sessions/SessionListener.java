/*
 * Callback interface notified with a Firebase Performance PerfSession.
 */
package sessions;

import com.google.firebase.perf.session.PerfSession;

public interface SessionListener {

  public void onPerfSession(PerfSession session);
}

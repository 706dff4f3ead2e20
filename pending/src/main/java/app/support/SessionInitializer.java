/*
 * Brings the shared SessionStore to a signed-in state and then runs the onComplete callback. start
 * makes sure a ClientConfig is cached, loading and storing it if absent, before handing off to
 * ensureSignedIn. ensureSignedIn takes one of three paths: findOrCreate a user when the session
 * config has an email, restore a saved access token and load its user, or finish at once. All
 * state lives in the SessionStore singleton, and the requests are asynchronous. onComplete may
 * therefore run later from a network callback, or not at all when a request fails into the default
 * error handler.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.model.RequestToken;
import com.uservoice.uservoicesdk.model.User;

import auth.AuthResult;
import callback.StubLoadCallback;
import session.SessionConfig;
import session.SessionStore;

public class SessionInitializer {
    private final Context context;
    private final Runnable onComplete;
    /**
     * When true, the RequestToken and findOrCreate success callbacks return early, so nothing is
     * stored and onComplete is not run.
     */
    private boolean cancelled;

    public SessionInitializer(Context context, Runnable onComplete){
        this.context = context;
        this.onComplete = onComplete;
    }

    public void start() {
        // The network load is skipped when a config is already cached in the SessionStore.
        if (SessionStore.getInstance().getClientConfig() == null) {
            com.uservoice.uservoicesdk.model.ClientConfig.loadClientConfig(context, new StubLoadCallback<com.uservoice.uservoicesdk.model.ClientConfig>(context) {
                @Override
                public void onSuccess(com.uservoice.uservoicesdk.model.ClientConfig channel) {
                    SessionStore.getInstance().setClientConfig(channel);
                    Babayaga.track(context, Babayaga.Event.VIEW_CHANNEL);
                    // Sign-in starts only after the config is stored, so it follows the load
                    // rather than running beside it.
                    ensureSignedIn();
                }
            });
        } else {
            ensureSignedIn();
        }
    }

    private void notifyComplete(){
        onComplete.run();
    }

    // Signs in with the configured user data, or else restores a saved access token.
    private void ensureSignedIn() {
        // A user already in the store ends the flow at once through the final else branch.
        if (SessionStore.getInstance().getUser() == null) {
            if (hasSavedAccessToken()) {
                // The request token is stored before User.findOrCreate runs, which happens only inside this
                // success callback.
                RequestToken.getRequestToken(context, new StubLoadCallback<RequestToken>(context) {
                    @Override
                    public void onSuccess(RequestToken user) {
                        if (cancelled){
                            return;
                        }
                        SessionStore.getInstance().setRequestToken(user);
                        SessionConfig config = SessionStore.getInstance().getConfig(context);
                        User.findOrCreate(context, config.getEmail(), config.getName(), config.getGuid(), new StubLoadCallback<AuthResult<User>>(context) {
                            @Override
                            public void onError(com.uservoice.uservoicesdk.rest.RestResult error) {
                                try {
                                    // An unauthorized reply still ends the flow as complete, with
                                    // no user stored; other errors go to the default handler and
                                    // onComplete is not run.
                                    if (error.getType().equals("unauthorized")) {
                                        notifyComplete();
                                    } else {
                                        super.onError(error);
                                    }
                                } catch (Exception e) {
                                    // If reading the error throws, the exception is wrapped so the
                                    // default handler still gets a RestResult.
                                    super.onError(new com.uservoice.uservoicesdk.rest.RestResult(e));
                                }
                            }

                            @Override
                            public void onSuccess(AuthResult<User> response) {
                                if (cancelled){
                                    return;
                                }
                                SessionStore.getInstance().saveAccessToken(context, response.getAccessToken());
                                SessionStore.getInstance().setUser(context, response.getModel());
                                notifyComplete();
                            }
                        });
                    }
                });
            } else {
                // With no email configured, this falls back to an AccessToken saved under the
                // access_token key in the store's preferences; null means none was found.
                com.uservoice.uservoicesdk.model.AccessToken accessToken = com.uservoice.uservoicesdk.model.BaseModel.load(SessionStore.getInstance().getPreferences(context), "access_token", "access_token", com.uservoice.uservoicesdk.model.AccessToken.class);
                if (accessToken != null) {
                    SessionStore.getInstance().setAccessToken(accessToken);
                    User.loadCurrentUser(context, new StubLoadCallback<User>(context) {
                        @Override
                        public void onError(com.uservoice.uservoicesdk.rest.RestResult error) {
                            // A rejected token is cleared from memory and from preferences before
                            // retrying. The recursive ensureSignedIn then finds no token and ends
                            // in notifyComplete rather than looping.
                            SessionStore.getInstance().setAccessToken(null);
                            SharedPreferences.Editor editor = SessionStore.getInstance().getPreferences(context).edit();
                            editor.remove("access_token");
                            editor.commit();
                            ensureSignedIn();
                        }

                        @Override
                        public void onSuccess(User user) {
                            SessionStore.getInstance().setUser(context, user);
                            notifyComplete();
                        }
                    });
                } else {
                    // No email and no saved token: the flow completes without signing in.
                    notifyComplete();
                }
            }
        } else {
            notifyComplete();
        }
    }

    /**
     * True when the session config holds an email, which routes sign-in through RequestToken and
     * findOrCreate instead of the saved-token path.
     */
    private boolean hasSavedAccessToken() {
        return SessionStore.getInstance().getConfig(context).getEmail() != null;
    }

}

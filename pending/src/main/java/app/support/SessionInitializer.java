package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.model.f_2;
import com.uservoice.uservoicesdk.model.i_2;

import auth.AuthResult;
import callback.StubLoadCallback;
import session.SessionConfig;
import session.SessionStore;

/**
 * Brings the support session up in order: client config first, then a signed-in user, then
 * onComplete.
 */
public class SessionInitializer {
    private final Context context;
    private final Runnable onComplete;
    private boolean cancelled;

    public SessionInitializer(Context context, Runnable onComplete){
        this.context = context;
        this.onComplete = onComplete;
    }

    public void start() {
        // Client config is fetched only when none is cached, and sign-in waits for it on both
        // branches.
        if (SessionStore.getInstance().getClientConfig() == null) {
            com.uservoice.uservoicesdk.model.c_2.Q(context, new StubLoadCallback<com.uservoice.uservoicesdk.model.c_2>(context) {
                @Override
                public void onSuccess(com.uservoice.uservoicesdk.model.c_2 channel) {
                    SessionStore.getInstance().setClientConfig(channel);
                    Babayaga.d(context, Babayaga.Event.VIEW_CHANNEL);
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
        if (SessionStore.getInstance().getUser() == null) {
            if (hasSavedAccessToken()) {
                // The request token is stored before i_2.C runs, which happens only inside this
                // success callback.
                f_2.B(context, new StubLoadCallback<f_2>(context) {
                    @Override
                    public void onSuccess(f_2 user) {
                        if (cancelled){
                            return;
                        }
                        SessionStore.getInstance().setRequestToken(user);
                        SessionConfig config = SessionStore.getInstance().getConfig(context);
                        i_2.C(context, config.getEmail(), config.getName(), config.getGuid(), new StubLoadCallback<AuthResult<i_2>>(context) {
                            @Override
                            public void onError(com.uservoice.uservoicesdk.rest.c_2 error) {
                                try {
                                    // An "unauthorized" reply still completes, leaving no user;
                                    // other errors go to the default handler.
                                    if (error.d().equals("unauthorized")) {
                                        notifyComplete();
                                    } else {
                                        super.onError(error);
                                    }
                                } catch (Exception e) {
                                    // If reading the error throws, the exception is wrapped so the
                                    // default handler still gets a c_2.
                                    super.onError(new com.uservoice.uservoicesdk.rest.c_2(e));
                                }
                            }

                            @Override
                            public void onSuccess(AuthResult<i_2> response) {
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
                // Without a configured email, fall back to a token saved under the "access_token"
                // preference key.
                com.uservoice.uservoicesdk.model.a_2 accessToken = com.uservoice.uservoicesdk.model.b_2.s(SessionStore.getInstance().getPreferences(context), "access_token", "access_token", com.uservoice.uservoicesdk.model.a_2.class);
                if (accessToken != null) {
                    SessionStore.getInstance().setAccessToken(accessToken);
                    i_2.G(context, new StubLoadCallback<i_2>(context) {
                        @Override
                        public void onError(com.uservoice.uservoicesdk.rest.c_2 error) {
                            // Drop the rejected token from memory and storage before retrying;
                            // commit() writes synchronously, so the retry cannot load it again.
                            SessionStore.getInstance().setAccessToken(null);
                            SharedPreferences.Editor editor = SessionStore.getInstance().getPreferences(context).edit();
                            editor.remove("access_token");
                            editor.commit();
                            ensureSignedIn();
                        }

                        @Override
                        public void onSuccess(i_2 user) {
                            SessionStore.getInstance().setUser(context, user);
                            notifyComplete();
                        }
                    });
                } else {
                    // No user, no email and no saved token: complete without signing in.
                    notifyComplete();
                }
            }
        } else {
            notifyComplete();
        }
    }

    /**
     * True only when the session config has an email; that email, name and guid are then used to
     * sign in.
     */
    private boolean hasSavedAccessToken() {
        return SessionStore.getInstance().getConfig(context).getEmail() != null;
    }

}

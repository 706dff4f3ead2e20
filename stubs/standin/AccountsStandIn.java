// Stand-in for the MLS API's sign-in (MlsApiService.login: GET {getBaseMraUrl()}/mlsapi/Login/{shortCode} with the
// MLS user's Basic credentials), which can't be had here. StandInServer hands it the requests under /mlsapi/Login.
// The MLS users come from standin/accounts.json; a right pair is answered with the user's agent record, a wrong
// one with 401, which the app takes as a refused password.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class AccountsStandIn {
    private final JsonObject accounts;

    AccountsStandIn() throws IOException {
        try (InputStream in = AccountsStandIn.class.getResourceAsStream("/standin/accounts.json")) {
            accounts = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The MLS sign-in: the MLS user named by the request's Basic credentials, if the password is theirs. */
    void mlsLogin(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] pair = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)
                : new String[0];
        for (JsonElement e : accounts.getAsJsonArray("mlsUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (pair.length == 2 && u.get("username").getAsString().equalsIgnoreCase(pair[0])
                    && u.get("password").getAsString().equals(pair[1])) {
                JsonObject reply = new JsonObject();
                for (String key : u.keySet()) if (!key.equals("password")) reply.add(key, u.get(key));
                reply.addProperty("status", "success");
                StandInServer.send(ex, 200, reply);
                return;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("error_message", "Invalid MLS username or password");
        StandInServer.send(ex, 401, reply);
    }
}

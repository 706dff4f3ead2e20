// Stand-in for the chat server's agent onboarding (the script that ChatOnBoardingActivity's requests under /chat
// follow: POST /chat/profile, or a chat login without an account's email, then
// /chat/onboarding/{auth,phone,verify,mls,mls-login,account}), the branded-agent check at the start
// (/brandedagentcheck) and the MLS list of the onboarding's MLS sheet (/realtyhub/mlsCheckList). StandInServer hands it
// those calls; other calls under /chat/profile and logins with an email go on to ChatStandIn. The agents that can
// sign up (phone, the code the SMS would carry, MLS id and password; each an agent of data.json's agents, which
// holds their names and email), the MLSes and the script's texts come from standin/onboarding.json; each device's
// progress (a cookie) is kept in memory, and an account created is added to data.json's accounts, where the app's
// sign-in finds it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class OnboardingStandIn {
    private static final String COOKIE = "onboarding-session";

    private final JsonObject data;
    private final JsonObject onboarding;
    private final ChatStandIn chat;
    /** session cookie -> the device's progress: the agent found by phone or MLS login, the MLS chosen */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    OnboardingStandIn(JsonObject data, ChatStandIn chat) throws IOException {
        this.data = data;
        this.chat = chat;
        try (InputStream in = OnboardingStandIn.class.getResourceAsStream("/standin/onboarding.json")) {
            onboarding = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    synchronized void handle(HttpExchange ex, String[] path, String body, Map<String, String> params) throws IOException {
        if (path[0].equals("brandedagentcheck")) {
            StandInServer.send(ex, 200, brandedAgent(params.get("h")));
            return;
        }
        if (path[0].equals("realtyhub")) {
            StandInServer.send(ex, 200, mlsList(params));
            return;
        }
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        // a chat login with an account's email goes to the chat server; one without starts the onboarding
        if (path[1].equals("profile") && (path.length > 2 || !ex.getRequestMethod().equals("POST"))
                || path[1].equals("login") && !str(in, "email").isEmpty()) {
            chat.handle(ex, path, body, params);
            return;
        }
        JsonObject session = path[1].equals("profile") || path[1].equals("login") ? null : sessions.get(cookie(ex));
        if (session == null) {
            String id = UUID.randomUUID().toString();
            session = new JsonObject();
            sessions.put(id, session);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            JsonObject value = new JsonObject();
            value.addProperty("id", "on-boarding");
            // a login without an account is refused with the onboarding's first step
            reply(ex, path[1].equals("login") ? 422 : 200, value, script("welcome", sheet("CHOOSE_AUTH_TYPE"), "auth-type", "/onboarding/auth"));
            return;
        }
        String step = path.length > 2 ? path[2] : "";
        switch (step) {
            case "auth": auth(ex, str(in, "auth-type")); break;
            case "phone": phone(ex, session, str(in, "sms")); break;
            case "verify": verify(ex, session, str(in, "code")); break;
            case "mls": mls(ex, session, str(in, "mls")); break;
            case "mls-login": mlsLogin(ex, session, str(in, "agent"), str(in, "auth")); break;
            case "account": account(ex, session, in); break;
            case "login": login(ex, str(in, "email"), str(in, "password")); break;
            default: StandInServer.send(ex, 404, error("not found: /" + String.join("/", path)));
        }
    }

    /** The auth type picked: a phone number (then its code) or an MLS id; email signs in to an existing account. */
    private void auth(HttpExchange ex, String type) throws IOException {
        if (type.equals("sms")) reply(ex, 200, null, script("askPhone", sheet("CONFIRM"), "sms", "/onboarding/phone"));
        else if (type.equals("mls")) reply(ex, 200, null, chooseMls("chooseMls"));
        else reply(ex, 200, null, script("askLogin", sheet("LOGIN"), null, "/onboarding/login"));
    }

    /** A phone number of a known agent gets its code (the SMS); another number is refused and asked again. */
    private void phone(HttpExchange ex, JsonObject session, String sms) throws IOException {
        JsonObject agent = agent("sms", sms.replaceAll("\\D", ""));
        if (agent == null) {
            reply(ex, 422, null, script("unknownPhone", sheet("CONFIRM"), "sms", "/onboarding/phone"));
            return;
        }
        session.add("agent", agent);
        reply(ex, 200, null, script("codeSent", sheet("VERIFY"), "code", "/onboarding/verify"));
    }

    /** The code must be the one sent to the agent's phone; a wrong code is refused and asked for again. */
    private void verify(HttpExchange ex, JsonObject session, String code) throws IOException {
        if (!session.has("agent") || !str(session.getAsJsonObject("agent"), "code").equals(code)) {
            reply(ex, 422, null, script("wrongCode", sheet("VERIFY"), "code", "/onboarding/verify"));
            return;
        }
        session.addProperty("verified", true);
        reply(ex, 200, null, chooseMls("codeVerified"));
    }

    private void mls(HttpExchange ex, JsonObject session, String mls) throws IOException {
        session.addProperty("mls", mls);
        reply(ex, 200, mlsLoginLabels(session, null), script("mlsLogin", sheet("MLS_CREDENTIALS"), null, "/onboarding/mls-login"));
    }

    /** The MLS id and password of an agent of the chosen MLS (the same agent as the verified phone, if any). */
    private void mlsLogin(HttpExchange ex, JsonObject session, String id, String password) throws IOException {
        JsonObject agent = agent("mls_id", id);
        boolean ok = agent != null && str(agent, "mls_password").equals(password) && str(agent, "mls").equals(str(session, "mls"))
                && (!session.has("verified") || session.get("agent").equals(agent));
        if (!ok) {
            reply(ex, 422, mlsLoginLabels(session, "wrongMlsLogin"), script("wrongMlsLogin", sheet("MLS_CREDENTIALS"), null, "/onboarding/mls-login"));
            return;
        }
        session.add("agent", agent);
        JsonObject value = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("agents"))
            if (str(e.getAsJsonObject(), "id").equals(str(agent, "agent_id"))) {
                value.add("first-name", e.getAsJsonObject().get("first_name"));
                value.add("last-name", e.getAsJsonObject().get("last_name"));
                value.add("email", e.getAsJsonObject().get("email_address"));
            }
        value.add("sms", agent.get("sms"));
        reply(ex, 200, value, script("createAccount", sheet("CREATE_ACCOUNT"), null, "/onboarding/account"));
    }

    /** The MLS login sheet's texts: its labels, the chosen MLS's name as its title, an error message if named. */
    private JsonObject mlsLoginLabels(JsonObject session, String error) {
        JsonObject value = onboarding.getAsJsonObject("mlsLoginLabels").deepCopy();
        for (JsonElement e : onboarding.getAsJsonArray("mlses"))
            if (str(e.getAsJsonObject(), "id").equals(str(session, "mls"))) value.add("title", e.getAsJsonObject().get("name"));
        if (error != null) value.addProperty("error-message", str(onboarding.getAsJsonObject("messages"), error));
        return value;
    }

    /** Creates the agent's account (its email and password), refused when the email has an account already. */
    private void account(HttpExchange ex, JsonObject session, JsonObject in) throws IOException {
        String email = str(in, "email");
        for (JsonElement e : data.getAsJsonArray("accounts"))
            if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(email)) {
                reply(ex, 422, null, script("emailTaken", sheet("CREATE_ACCOUNT"), null, "/onboarding/account"));
                return;
            }
        JsonObject agent = session.getAsJsonObject("agent");
        JsonObject a = new JsonObject();
        a.addProperty("username", email);
        a.addProperty("password", str(in, "password"));
        a.addProperty("first_name", str(in, "first-name"));
        a.addProperty("last_name", str(in, "last-name"));
        a.addProperty("email_address", email);
        a.addProperty("agent_id", str(agent, "agent_id"));
        a.addProperty("account_type", "agent");
        a.add("favorites", new JsonArray());
        a.add("hidden_listings", new JsonArray());
        data.getAsJsonArray("accounts").add(a);
        JsonArray s = new JsonArray();
        s.add("ACTIONS");
        s.add(message("accountCreated"));
        reply(ex, 200, null, s);
    }

    /**
     * Email and password of an existing account: the onboarding ends and the app signs in with them. The app reads the
     * reply's value as the chat profile it holds from then on: the account's, or still the onboarding's when refused.
     */
    private void login(HttpExchange ex, String email, String password) throws IOException {
        JsonObject onboardingProfile = new JsonObject();
        onboardingProfile.addProperty("id", "on-boarding");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username").equalsIgnoreCase(email) && str(a, "password").equals(password)) {
                JsonArray s = new JsonArray();
                s.add("ACTIONS");
                s.add(message("signedIn"));
                JsonObject profile = chat.profileByEmail(email);
                reply(ex, 200, profile != null ? profile : onboardingProfile, s);
                return;
            }
        }
        reply(ex, 422, onboardingProfile, script("wrongLogin", sheet("LOGIN"), null, "/onboarding/login"));
    }

    /** The agent that a referral link (h) names, or none. */
    private JsonObject brandedAgent(String h) {
        JsonObject link = h == null || !onboarding.getAsJsonObject("links").has(h) ? null : onboarding.getAsJsonObject("links").getAsJsonObject(h);
        JsonObject reply = new JsonObject();
        reply.add("agent_id", link == null ? null : link.get("agent_id"));
        reply.add("message_id", link == null ? null : link.get("message_id"));
        return reply;
    }

    /** The MLSes by region; those within a degree of the device's lat/lon also under "_nearby". */
    private JsonObject mlsList(Map<String, String> params) {
        JsonObject out = new JsonObject();
        JsonArray nearby = new JsonArray();
        out.add("_nearby", nearby);
        for (JsonElement e : onboarding.getAsJsonArray("mlses")) {
            JsonObject m = e.getAsJsonObject();
            if (params.containsKey("lat") && Math.abs(Double.parseDouble(params.get("lat")) - m.get("lat").getAsDouble()) < 1
                    && Math.abs(Double.parseDouble(params.get("lon")) - m.get("lon").getAsDouble()) < 1) nearby.add(m);
            if (!out.has(str(m, "region"))) out.add(str(m, "region"), new JsonArray());
            out.getAsJsonArray(str(m, "region")).add(m);
        }
        return out;
    }

    private JsonObject agent(String field, String value) {
        for (JsonElement e : onboarding.getAsJsonArray("agents"))
            if (str(e.getAsJsonObject(), field).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    /** The script's steps: a message, a sheet, the sheet's answer under a name (if named), then the next request. */
    private JsonArray script(String text, JsonArray sheet, String name, String request) {
        JsonArray s = new JsonArray();
        s.add("ACTIONS");
        s.add(message(text));
        s.add(sheet);
        if (name != null) {
            JsonArray dictionary = new JsonArray();
            dictionary.add("DICTIONARY");
            dictionary.add(name);
            s.add(dictionary);
        }
        JsonArray r = new JsonArray();
        r.add("REQUEST");
        r.add(request);
        r.add("POST");
        s.add(r);
        return s;
    }

    private JsonArray chooseMls(String text) {
        return script(text, sheet("CHOOSE_MLS"), "mls", "/onboarding/mls");
    }

    private JsonArray message(String text) {
        JsonArray m = new JsonArray();
        m.add("MESSAGE");
        m.add(str(onboarding.getAsJsonObject("messages"), text));
        return m;
    }

    private static JsonArray sheet(String type) {
        JsonArray a = new JsonArray();
        if (type.equals("CHOOSE_AUTH_TYPE")) {
            a.add(type);
            return a;
        }
        a.add("ACTION_SHEET");
        a.add(type);
        return a;
    }

    private static void reply(HttpExchange ex, int status, JsonObject value, JsonArray script) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", status == 200);
        reply.add("value", value == null ? new JsonObject() : value);
        reply.add("script", script);
        StandInServer.send(ex, status, reply);
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        reply.add("errors", errors);
        return reply;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";\\s*"))
            if (part.startsWith(COOKIE + "=")) return part.substring(COOKIE.length() + 1);
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

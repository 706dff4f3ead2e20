// Stand-in for the MLS vendor APIs that MraApi calls, which can't be had here: Matrix (under the brand's
// mraMatrixApiRoot, here {server}/matrix: the SAML step at mraMatrixApiPathSamlResponse, then /v2/...) and the MLS
// server's /mlsapi/ calls (the MRA and IRES clients). StandInServer hands it those requests. Agents, their carts and
// saved searches, and their contacts (with the contacts' carts, saved searches and auto emails) come from
// standin/mls.json; saved searches are criteria run over data.json's listings. A login checks the stored agents and
// opens a session (a cookie), as does the MLS API's Login; a call with neither a session nor the agent's Basic
// credentials is refused. Carts and contacts that the run changes are kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class MlsStandIn {
    private static final String COOKIE = "matrix-session";

    private final JsonObject mls;
    private final JsonArray listings;
    /** session cookie -> the agent's Matrix id */
    private final Map<String, String> sessions = new HashMap<>();
    /** SAML response handed out -> the agent's Matrix id */
    private final Map<String, String> samlResponses = new HashMap<>();
    private int nextId = 100;

    MlsStandIn(JsonObject data) throws IOException {
        try (InputStream in = MlsStandIn.class.getResourceAsStream("/standin/mls.json")) {
            mls = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        this.listings = data.getAsJsonArray("listings");
    }

    /** Answers one request under /matrix or /mlsapi; path is the request's path split at "/". */
    synchronized void handle(HttpExchange ex, String[] path, Map<String, String> params) throws IOException {
        if (path[0].equals("mlsapi")) {
            mlsApi(ex, path, params);
        } else if (path[1].equals("saml")) {
            saml(ex, params);
        } else if (path.length > 4 && path[2].equals("Account") && path[3].equals("Login")) {
            matrixLogin(ex, path, params);
        } else {
            String agent = sessions.get(cookie(ex));
            if (agent == null) {
                StandInServer.send(ex, 403, error(403, "Not signed in"));
                return;
            }
            JsonElement reply = matrix(agent, String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length)), params);
            if (reply == null) StandInServer.send(ex, 404, error(404, "not found: /" + String.join("/", path)));
            else StandInServer.send(ex, 200, reply);
        }
    }

    /** Matrix's SAML step: the agent's username and password give a SAML response and its time. */
    private void saml(HttpExchange ex, Map<String, String> params) throws IOException {
        JsonObject agent = agentByLogin(params.get("username"), params.get("password"));
        if (agent == null) {
            StandInServer.send(ex, 200, error(403, "Invalid username or password"));
            return;
        }
        String response = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        samlResponses.put(response, str(agent, "matrixId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("SAMLResponse", response);
        reply.addProperty("DateTime", String.valueOf(System.currentTimeMillis() / 1000));
        StandInServer.send(ex, 200, reply);
    }

    /** /v2/Account/Login/{appId}/{md5(appId + DateTime + salt)}{DateTime} with the SAML response: opens a session. */
    private void matrixLogin(HttpExchange ex, String[] path, Map<String, String> params) throws IOException {
        String appId = path[4], code = path.length > 5 ? path[5] : "";
        String agentId = samlResponses.remove(params.getOrDefault("SAMLResponse", ""));
        boolean signed = code.length() > 32 && appId.equals(str(mls, "matrixAppId"))
                && code.substring(0, 32).equals(md5(appId + code.substring(32) + str(mls, "matrixSalt")));
        if (agentId == null || !signed) {
            StandInServer.send(ex, 403, error(403, "Login refused"));
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, agentId);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        StandInServer.send(ex, 200, agentInfo(agentById(agentId)));
    }

    /** The Matrix calls of a signed-in agent; route is the path after /v2/. Null for an unknown route or id. */
    private JsonElement matrix(String agent, String route, Map<String, String> params) {
        String[] p = route.split("/");
        String first = p[0] + "/" + (p.length > 1 ? p[1] : "");
        String id = p.length > 2 ? p[2] : "";
        switch (first) {
            case "GeneralCarts/Index":
                return agent.equals(id) ? cartList(agent) : null;
            case "GeneralCarts/Contents": {
                JsonObject cart = agent.equals(id) && p.length > 3 ? byId(mls.getAsJsonArray("carts"), "id", p[3]) : null;
                return cart == null ? null : listingIds(cart);
            }
            case "GeneralCarts/Add": {
                JsonObject cart = agent.equals(id) && p.length > 3 ? byId(mls.getAsJsonArray("carts"), "id", p[3]) : null;
                return cart == null ? null : addListing(cart, params.get("ListingKey"));
            }
            case "Contacts/Index": {
                if (!agent.equals(id)) return null;
                JsonArray list = new JsonArray();
                for (JsonElement e : mls.getAsJsonArray("contacts")) {
                    if (agent.equals(str(e.getAsJsonObject(), "agent"))) list.add(contact(e.getAsJsonObject(), false));
                }
                JsonObject reply = new JsonObject();
                reply.add("contacts", list);
                return reply;
            }
            case "Contacts/Details": {
                JsonObject c = ownContact(agent, id);
                return c == null ? null : contact(c, true);
            }
            case "Contacts/Add": {
                if (!agent.equals(id)) return null;
                JsonObject c = new JsonObject();
                c.addProperty("Id", String.valueOf(nextId++));
                c.addProperty("agent", agent);
                c.add("carts", new JsonArray());
                mls.getAsJsonArray("contacts").add(c);
                return contact(update(c, params), false);
            }
            case "Contacts/Update": {
                JsonObject c = ownContact(agent, id);
                return c == null ? null : contact(update(c, params), false);
            }
            case "Contacts/CartContents": {
                if (id.equals("Add")) {
                    JsonObject c = ownContact(agent, p.length > 3 ? p[3] : "");
                    JsonObject cart = c == null || p.length < 5 ? null : byId(c.getAsJsonArray("carts"), "kind", p[4]);
                    return cart == null ? null : addListing(cart, params.get("ListingKey"));
                }
                return contactCart(agent, id);
            }
            case "Contacts/Favorites":
            case "Contacts/Possibilities":
            case "AutoEmails/Results":
                return contactCart(agent, id);
            case "SavedSearches/Index": {
                if (!agent.equals(id)) return null;
                JsonArray list = new JsonArray();
                for (JsonElement e : mls.getAsJsonArray("savedSearches")) {
                    JsonObject s = e.getAsJsonObject();
                    if (agent.equals(str(s, "agent"))) list.add(idName(str(s, "id"), str(s, "name")));
                }
                JsonObject reply = new JsonObject();
                reply.add("saved_searches", list);
                return reply;
            }
            case "SavedSearches/Results": {
                JsonObject s = byId(mls.getAsJsonArray("savedSearches"), "id", id);
                if (s != null && agent.equals(str(s, "agent"))) return listingIds(s);
                return contactCart(agent, id);
            }
            default:
                return null;
        }
    }

    /** The MLS server's /mlsapi/{contacts|generalCarts|savedSearches|Login}/{code}/... for the MRA and IRES clients. */
    private void mlsApi(HttpExchange ex, String[] path, Map<String, String> params) throws IOException {
        JsonObject agent = basicAuthAgent(ex);
        if (path[1].equals("Login")) {
            if (agent == null) {
                StandInServer.send(ex, 401, error(401, "Invalid username or password"));
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, str(agent, "matrixId"));
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            StandInServer.send(ex, 200, agentInfo(agent));
            return;
        }
        String id = agent != null ? str(agent, "matrixId") : sessions.get(cookie(ex));
        if (id == null) {
            StandInServer.send(ex, 401, error(401, "Not signed in"));
            return;
        }
        String action = path.length > 3 ? path[3] : "";
        String arg = path.length > 4 ? path[4] : null;
        JsonElement reply = null;
        if (path[1].equals("contacts")) {
            if (action.equals("index")) {
                // the MRA client reads "contacts", the IRES client "Contacts"
                reply = matrix(id, "Contacts/Index/" + id, params);
                reply.getAsJsonObject().add("Contacts", reply.getAsJsonObject().get("contacts"));
            } else if (action.equals("add")) reply = matrix(id, "Contacts/Add/" + id, params);
            else if (action.equals("update") && arg != null) reply = matrix(id, "Contacts/Update/" + arg, params);
        } else if (path[1].equals("generalCarts")) {
            JsonObject first = firstCart(id);
            if (action.equals("list")) reply = cartList(id);
            else if (action.equals("contents") && arg != null) reply = matrix(id, "GeneralCarts/Contents/" + id + "/" + arg, params);
            else if (action.equals("contents")) {
                // the MRA client reads both the carts and the listing keys of its one cart from this call
                JsonObject all = cartList(id);
                if (first != null) all.add("listing_ids", listingIds(first).get("listing_ids"));
                reply = all;
            } else if (action.equals("add") && first != null) {
                reply = addListing(first, params.containsKey("ListingKey") ? params.get("ListingKey") : arg);
            }
        } else if (path[1].equals("savedSearches")) {
            if (action.equals("index")) {
                // the MLS API's saved searches come as "saved_search_ids" (SavedSearchMapper), Matrix's as "saved_searches"
                JsonObject searches = new JsonObject();
                searches.add("saved_search_ids", matrix(id, "SavedSearches/Index/" + id, params).getAsJsonObject().get("saved_searches"));
                reply = searches;
            }
            else if (action.equals("results") && arg != null) reply = matrix(id, "SavedSearches/Results/" + arg, params);
        }
        if (reply == null) StandInServer.send(ex, 404, error(404, "not found: /" + String.join("/", path)));
        else StandInServer.send(ex, 200, reply);
    }

    private JsonObject cartList(String agent) {
        JsonArray carts = new JsonArray();
        for (JsonElement e : mls.getAsJsonArray("carts")) {
            JsonObject c = e.getAsJsonObject();
            if (agent.equals(str(c, "agent"))) carts.add(idName(str(c, "id"), str(c, "name")));
        }
        JsonObject reply = new JsonObject();
        reply.add("carts", carts);
        return reply;
    }

    private JsonObject firstCart(String agent) {
        for (JsonElement e : mls.getAsJsonArray("carts")) {
            if (agent.equals(str(e.getAsJsonObject(), "agent"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A contact's cart, saved search or auto email by its id, among the agent's contacts. */
    private JsonObject contactCart(String agent, String cartId) {
        for (JsonElement e : mls.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject cart = agent.equals(str(c, "agent")) ? byId(c.getAsJsonArray("carts"), "Id", cartId) : null;
            if (cart != null) return listingIds(cart);
        }
        return null;
    }

    /** Adds the listing (by its key, a listing's "iu") to the cart; an unknown listing is refused. */
    private JsonObject addListing(JsonObject cart, String key) {
        JsonObject reply = new JsonObject();
        if (key == null || byId(listings, "iu", key) == null) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "Unknown listing " + key);
            return reply;
        }
        JsonArray ids = cart.getAsJsonArray("listing_ids");
        if (!ids.contains(new com.google.gson.JsonPrimitive(key))) ids.add(key);
        reply.addProperty("status", "success");
        return reply;
    }

    /** {listing_ids}: a cart's stored keys, or the keys of the listings that match a saved search's criteria. */
    private JsonObject listingIds(JsonObject cart) {
        JsonArray ids;
        if (cart.has("criteria")) {
            ids = new JsonArray();
            for (JsonElement e : listings) {
                if (matches(e.getAsJsonObject(), cart.getAsJsonObject("criteria"))) ids.add(str(e.getAsJsonObject(), "iu"));
            }
        } else {
            ids = cart.getAsJsonArray("listing_ids");
        }
        JsonObject reply = new JsonObject();
        reply.add("listing_ids", ids);
        return reply;
    }

    /** Criteria: a listing field's value, or min_/max_ and a numeric field. */
    private static boolean matches(JsonObject listing, JsonObject criteria) {
        for (Map.Entry<String, JsonElement> c : criteria.entrySet()) {
            String key = c.getKey();
            if (key.startsWith("min_") || key.startsWith("max_")) {
                String value = str(listing, key.substring(4));
                if (value == null) return false;
                double v = Double.parseDouble(value), limit = c.getValue().getAsDouble();
                if (key.startsWith("min_") ? v < limit : v > limit) return false;
            } else if (!c.getValue().getAsString().equalsIgnoreCase(str(listing, key))) {
                return false;
            }
        }
        return true;
    }

    /** A contact as Matrix writes it (and with the fields that the IRES client reads: ID and its phones); with its carts for details. */
    private JsonObject contact(JsonObject c, boolean withCarts) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"Id", "FirstName", "LastName", "Email", "PhoneHome", "PhoneOffice", "PhoneMobile"}) {
            out.addProperty(key, str(c, key));
        }
        out.addProperty("ID", str(c, "Id"));
        out.addProperty("CellPhone", str(c, "PhoneMobile"));
        out.addProperty("OfficePhone", str(c, "PhoneOffice"));
        out.addProperty("HomePhone", str(c, "PhoneHome"));
        if (withCarts) {
            JsonArray carts = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("carts")) {
                JsonObject cart = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("Id", str(cart, "Id"));
                item.addProperty("Name", str(cart, "Name"));
                item.addProperty("Type", str(cart, "Type"));
                item.addProperty("Count", listingIds(cart).getAsJsonArray("listing_ids").size());
                carts.add(item);
            }
            out.add("Carts", carts);
        }
        return out;
    }

    private static JsonObject update(JsonObject c, Map<String, String> params) {
        for (String key : new String[] {"FirstName", "LastName", "Email", "PhoneHome", "PhoneOffice", "PhoneMobile"}) {
            if (params.containsKey(key)) c.addProperty(key, params.get(key));
        }
        return c;
    }

    private JsonObject ownContact(String agent, String id) {
        JsonObject c = byId(mls.getAsJsonArray("contacts"), "Id", id);
        return c != null && agent.equals(str(c, "agent")) ? c : null;
    }

    private static JsonObject agentInfo(JsonObject agent) {
        JsonObject info = new JsonObject();
        info.addProperty("status", "success");
        info.addProperty("agent_id", str(agent, "matrixId"));
        info.addProperty("first_name", str(agent, "first_name"));
        info.addProperty("last_name", str(agent, "last_name"));
        info.addProperty("email_address", str(agent, "email_address"));
        info.addProperty("username", str(agent, "username"));
        info.addProperty("account_type", "agent");
        return info;
    }

    private JsonObject agentByLogin(String username, String password) {
        for (JsonElement e : mls.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username").equalsIgnoreCase(username == null ? "" : username) && str(a, "password").equals(password)) return a;
        }
        return null;
    }

    private JsonObject agentById(String matrixId) {
        return byId(mls.getAsJsonArray("agents"), "matrixId", matrixId);
    }

    /** The agent named by a Basic Authorization or X-MLS-Authorization header, if its password is right. */
    private JsonObject basicAuthAgent(HttpExchange ex) {
        for (String header : new String[] {"X-MLS-Authorization", "Authorization"}) {
            String value = ex.getRequestHeaders().getFirst(header);
            if (value == null || !value.startsWith("Basic ")) continue;
            try {
                String[] pair = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                JsonObject agent = pair.length == 2 ? agentByLogin(pair[0], pair[1]) : null;
                if (agent != null) return agent;
            } catch (IllegalArgumentException ignored) {
                // not base64: no agent
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray items, String key, String id) {
        for (JsonElement e : items) {
            if (e.isJsonObject() && id != null && id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject idName(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("Message", message);
        e.addProperty("ErrorCode", code);
        JsonObject reply = new JsonObject();
        reply.add("Error", e);
        return reply;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

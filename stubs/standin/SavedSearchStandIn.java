// Stand-in for the listing server's saved searches (SavedSearchHttpApi and SavedSearchesFragment's list under
// {getBaseMraUrl()}/account/savedSearches/{code}), which can't be had here. StandInServer hands it those requests.
// The searches belong to the account that the request's X-Auth headers sign in (data.json's accounts) and are kept
// in memory for the run: a list, a save (POST), an update (PUT /{id}) and a delete (DELETE /{id}).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class SavedSearchStandIn {
    /** The signed-in account of a request, or null. */
    private final Function<HttpExchange, JsonObject> accounts;
    /** account username -> its saved searches, in the order saved */
    private final Map<String, List<JsonObject>> searches = new HashMap<>();
    private int nextId = 1;

    SavedSearchStandIn(Function<HttpExchange, JsonObject> accounts) {
        this.accounts = accounts;
    }

    /** Answers one request; path is the request's path split at "/": account, savedSearches, code[, id]. */
    synchronized void handle(HttpExchange ex, String[] path, String body) throws IOException {
        JsonObject account = accounts.apply(ex);
        if (account == null) {
            StandInServer.send(ex, 401, status("error", null));
            return;
        }
        List<JsonObject> list = searches.computeIfAbsent(account.get("username").getAsString(), k -> new ArrayList<>());
        String id = path.length > 3 ? path[3] : null;
        JsonObject search = null;
        for (JsonObject s : list) if (s.get("id").getAsString().equals(id)) search = s;
        String method = ex.getRequestMethod();
        if (id == null && method.equals("GET")) {
            JsonArray all = new JsonArray();
            list.forEach(all::add);
            JsonObject reply = new JsonObject();
            reply.add("saved_search_ids", all);
            StandInServer.send(ex, 200, reply);
        } else if (id == null && method.equals("POST")) {
            search = JsonParser.parseString(body).getAsJsonObject();
            search.addProperty("id", String.valueOf(nextId++));
            search.addProperty("can_edit", true);
            search.addProperty("can_edit_name", true);
            search.addProperty("can_delete", true);
            list.add(search);
            StandInServer.send(ex, 200, status("success", search));
        } else if (search == null) {
            StandInServer.send(ex, 404, status("error", null));
        } else if (method.equals("GET")) {
            StandInServer.send(ex, 200, search);
        } else if (method.equals("PUT")) {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            for (String key : in.keySet()) search.add(key, in.get(key));
            StandInServer.send(ex, 200, status("success", search));
        } else if (method.equals("DELETE")) {
            list.remove(search);
            StandInServer.send(ex, 200, status("success", search));
        } else {
            StandInServer.send(ex, 405, status("error", search));
        }
    }

    private static JsonObject status(String status, JsonObject search) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (search != null) reply.add("id", search.get("id"));
        return reply;
    }
}

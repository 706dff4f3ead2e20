// Stand-in for the chat server (ChatClient's calls under {getBaseChatUrl() or mraChatRootUrl}/chat), which can't be
// had here. StandInServer hands it the requests under /chat. Profiles and conversations come from the "chat" key of
// standin/data.json; a login checks the stored accounts and opens a session (a cookie); messages sent, reads,
// deletions and push addresses are kept in memory for the run.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatStandIn {
    private static final String COOKIE = "chat-session";

    private final JsonObject data;
    private final JsonObject chat;
    /** session cookie -> profile id */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextId = 1;

    ChatStandIn(JsonObject data) {
        this.data = data;
        this.chat = data.getAsJsonObject("chat");
    }

    /** Answers one request under /chat; path is the request's path split at "/", starting with "chat". */
    synchronized void handle(HttpExchange ex, String[] path, String body, Map<String, String> params) throws IOException {
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (path[1].equals("login")) {
            login(ex, in);
            return;
        }
        String me = sessions.get(cookie(ex));
        if (me == null) {
            StandInServer.send(ex, 401, failure("Not logged in"));
            return;
        }
        String route = String.join("/", java.util.Arrays.copyOfRange(path, 1, path.length));
        JsonElement value;
        if (route.equals("conversation/list")) value = conversations(me, true);
        else if (route.equals("contacts/recent")) value = conversations(me, false);
        else if (route.startsWith("conversation-delete")) value = delete(me, in.getAsJsonArray("conversations"));
        else if (route.startsWith("conversation")) value = conversation(me, path.length > 2 ? path[2] : null, params);
        else if (route.equals("message")) value = send(me, in);
        else if (path[1].equals("message") && route.endsWith("/read")) value = read(me, path[2]);
        else if (route.startsWith("profile/me/address/")) value = address(me, route.substring(19), in);
        else if (route.equals("profile")) value = profile(me);
        else {
            StandInServer.send(ex, 404, failure("not found: /" + String.join("/", path)));
            return;
        }
        if (value == null) {
            StandInServer.send(ex, 404, failure("not found: /" + String.join("/", path)));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("value", value);
        StandInServer.send(ex, 200, reply);
    }

    /** Checks the email and password against the stored accounts; opens a session for the account's chat profile. */
    private void login(HttpExchange ex, JsonObject in) throws IOException {
        String email = str(in, "email"), password = str(in, "password");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject profile = profileByEmail(str(a, "username"));
            if (profile != null && str(a, "username").equalsIgnoreCase(email) && str(a, "password").equals(password)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, str(profile, "id"));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("value", profile);
                StandInServer.send(ex, 200, reply);
                return;
            }
        }
        StandInServer.send(ex, 200, failure("Invalid email or password"));
    }

    /** The user's conversations (each with its last message), or the recent contacts (a conversation a contact). */
    private JsonArray conversations(String me, boolean list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : chat.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            if (!isMember(c, me) || deletedBy(c, me)) continue;
            JsonArray messages = c.getAsJsonArray("messages");
            if (list) {
                out.add(render(c, me, messages.size() > 0 ? messages.size() - 1 : 0, messages.size()));
            } else {
                for (JsonElement p : c.getAsJsonArray("participants")) {
                    if (p.getAsString().equals(me)) continue;
                    JsonObject contact = new JsonObject();
                    JsonArray participants = new JsonArray();
                    participants.add(participant(p.getAsString()));
                    contact.add("participants", participants);
                    out.add(contact);
                }
            }
        }
        return out;
    }

    /** One conversation by id, or the one with the participants the query names (a new one when there is none). */
    private JsonObject conversation(String me, String id, Map<String, String> params) {
        JsonObject c = id != null ? byId(id) : byAddresses(me, addresses(params));
        if (c == null && id == null) {
            JsonObject fresh = new JsonObject();
            JsonArray participants = new JsonArray();
            participants.add(participant(me));
            for (JsonObject p : addresses(params)) participants.add(p);
            fresh.add("participants", participants);
            fresh.add("messages", new JsonArray());
            fresh.addProperty("total", 0);
            return fresh;
        }
        if (c == null || !isMember(c, me)) return null;
        JsonArray messages = c.getAsJsonArray("messages");
        int size = Integer.parseInt(params.getOrDefault("size", "25"));
        long before = Long.parseLong(params.getOrDefault("before", String.valueOf(Long.MAX_VALUE)));
        long after = Long.parseLong(params.getOrDefault("after", "-1"));
        int end = messages.size();
        while (end > 0 && messages.get(end - 1).getAsJsonObject().get("sent-at").getAsLong() >= before) end--;
        int start = Math.max(0, end - size);
        while (start < end && messages.get(start).getAsJsonObject().get("sent-at").getAsLong() <= after) start++;
        return render(c, me, start, end);
    }

    /** Sends a message: to the conversation of the sender and the recipients, which is started when there is none. */
    private JsonObject send(String me, JsonObject in) {
        List<JsonObject> recipients = new ArrayList<>();
        for (JsonElement r : in.getAsJsonArray("recipients")) recipients.add(resolve(r.getAsJsonObject()));
        JsonObject c = byAddresses(me, recipients);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", "c-new-" + nextId++);
            JsonArray participants = new JsonArray();
            participants.add(me);
            for (JsonObject r : recipients) participants.add(str(r, "id"));
            c.add("participants", participants);
            c.add("messages", new JsonArray());
            chat.getAsJsonArray("conversations").add(c);
        }
        c.remove("deleted-by");
        JsonObject message = new JsonObject();
        message.addProperty("id", "m-new-" + nextId++);
        message.addProperty("sender", me);
        message.addProperty("sent-at", System.currentTimeMillis());
        message.add("content", in.get("content"));
        if (in.has("tags")) message.add("tags", in.get("tags"));
        JsonArray readBy = new JsonArray();
        readBy.add(me);
        message.add("read-by", readBy);
        c.getAsJsonArray("messages").add(message);
        return renderMessage(message, str(c, "id"), me);
    }

    private JsonElement read(String me, String messageId) {
        for (JsonElement e : chat.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            if (!isMember(c, me)) continue;
            for (JsonElement m : c.getAsJsonArray("messages")) {
                if (str(m.getAsJsonObject(), "id").equals(messageId)) {
                    readBy(m.getAsJsonObject()).add(me);
                    return renderMessage(m.getAsJsonObject(), str(c, "id"), me);
                }
            }
        }
        return null;
    }

    /** Deletes the conversations for this user (the others keep them). */
    private JsonElement delete(String me, JsonArray ids) {
        JsonArray deleted = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject c = byId(id.getAsString());
            if (c == null || !isMember(c, me)) continue;
            if (!c.has("deleted-by")) c.add("deleted-by", new JsonArray());
            c.getAsJsonArray("deleted-by").add(me);
            deleted.add(id);
        }
        return deleted;
    }

    /** Registers ("push"), removes ("push/delete") or verifies ("verify") a push address of the user. */
    private JsonElement address(String me, String what, JsonObject in) {
        if (!chat.has("push-addresses")) chat.add("push-addresses", new JsonArray());
        JsonArray addresses = chat.getAsJsonArray("push-addresses");
        if (what.equals("verify")) {
            for (JsonElement a : addresses) {
                JsonObject address = a.getAsJsonObject();
                if (str(address, "profile").equals(me) && str(address, "verification-token").equals(str(in, "token"))) {
                    address.addProperty("verified", true);
                    return address;
                }
            }
            return null;
        }
        JsonObject push = in.getAsJsonObject("push");
        for (int i = addresses.size() - 1; i >= 0; i--)
            if (str(addresses.get(i).getAsJsonObject(), "token").equals(str(push, "token"))) addresses.remove(i);
        if (what.equals("push/delete")) return push;
        JsonObject address = push.deepCopy();
        address.addProperty("profile", me);
        address.addProperty("verification-token", UUID.randomUUID().toString());
        address.addProperty("verified", false);
        addresses.add(address);
        return push;
    }

    private JsonObject profile(String me) {
        return participant(me);
    }

    // ---- data

    private JsonObject render(JsonObject c, String me, int from, int to) {
        JsonObject out = new JsonObject();
        out.add("id", c.get("id"));
        JsonArray participants = new JsonArray();
        for (JsonElement p : c.getAsJsonArray("participants")) participants.add(participant(p.getAsString()));
        out.add("participants", participants);
        JsonArray all = c.getAsJsonArray("messages"), messages = new JsonArray();
        int unread = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (!readBy(m).contains(new com.google.gson.JsonPrimitive(me))) unread++;
            if (i >= from && i < to) messages.add(renderMessage(m, str(c, "id"), me));
        }
        out.add("messages", messages);
        out.addProperty("total", all.size());
        out.addProperty("unread", unread);
        return out;
    }

    private JsonObject renderMessage(JsonObject m, String conversation, String me) {
        JsonObject out = new JsonObject();
        out.add("id", m.get("id"));
        out.addProperty("conversation", conversation);
        out.add("sender", participant(str(m, "sender")));
        out.add("sent-at", m.get("sent-at"));
        out.add("content", m.get("content"));
        if (m.has("tags")) out.add("tags", m.get("tags"));
        out.addProperty("status", readBy(m).size() > 1 ? "seen" : "delivered");
        out.addProperty("read", readBy(m).contains(new com.google.gson.JsonPrimitive(me)));
        return out;
    }

    private static JsonArray readBy(JsonObject m) {
        if (!m.has("read-by")) m.add("read-by", new JsonArray());
        return m.getAsJsonArray("read-by");
    }

    private JsonObject participant(String id) {
        for (JsonElement p : chat.getAsJsonArray("profiles"))
            if (str(p.getAsJsonObject(), "id").equals(id)) return p.getAsJsonObject();
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", id);
        return unknown;
    }

    JsonObject profileByEmail(String email) {
        for (JsonElement p : chat.getAsJsonArray("profiles"))
            if (str(p.getAsJsonObject(), "email").equalsIgnoreCase(email)) return p.getAsJsonObject();
        return null;
    }

    /** The profile a recipient names by profile id, email or phone (sms); a recipient unknown here gets a profile. */
    private JsonObject resolve(JsonObject r) {
        for (JsonElement e : chat.getAsJsonArray("profiles")) {
            JsonObject p = e.getAsJsonObject();
            if (r.has("profile") && str(p, "id").equals(str(r, "profile"))) return p;
            if (r.has("email") && str(p, "email").equalsIgnoreCase(str(r, "email"))) return p;
            if (r.has("sms") && !digits(str(r, "sms")).isEmpty() && digits(str(p, "phone")).endsWith(digits(str(r, "sms")))) return p;
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", "p-new-" + nextId++);
        if (r.has("email")) p.addProperty("email", str(r, "email"));
        if (r.has("sms")) p.addProperty("phone", digits(str(r, "sms")));
        if (r.has("displayname")) p.addProperty("displayname", str(r, "displayname"));
        chat.getAsJsonArray("profiles").add(p);
        return p;
    }

    private List<JsonObject> addresses(Map<String, String> params) {
        List<JsonObject> out = new ArrayList<>();
        for (String key : new String[] {"profile", "email", "sms"}) {
            if (!params.containsKey(key)) continue;
            JsonObject r = new JsonObject();
            r.addProperty(key, params.get(key));
            out.add(resolve(r));
        }
        return out;
    }

    /** The conversation whose members are exactly the user and these profiles. */
    private JsonObject byAddresses(String me, List<JsonObject> others) {
        for (JsonElement e : chat.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray members = c.getAsJsonArray("participants");
            if (!isMember(c, me) || members.size() != others.size() + 1) continue;
            boolean all = true;
            for (JsonObject o : others) all &= members.contains(o.get("id"));
            if (all) return c;
        }
        return null;
    }

    private JsonObject byId(String id) {
        for (JsonElement e : chat.getAsJsonArray("conversations"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static boolean isMember(JsonObject c, String me) {
        return c.getAsJsonArray("participants").contains(new com.google.gson.JsonPrimitive(me));
    }

    private static boolean deletedBy(JsonObject c, String me) {
        return c.has("deleted-by") && c.getAsJsonArray("deleted-by").contains(new com.google.gson.JsonPrimitive(me));
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return "";
        for (String part : header.split(";\\s*"))
            if (part.startsWith(COOKIE + "=")) return part.substring(COOKIE.length() + 1);
        return "";
    }

    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(error);
        reply.add("errors", errors);
        return reply;
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}

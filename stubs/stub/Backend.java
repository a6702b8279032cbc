/*
 * Stand-in for the SMS service's REST backend, which can't be had here (see README). It serves every
 * path that src/main/res/values/strings.xml names, on localhost, and keeps its state in memory per
 * user: accounts, package figures and sender ids come from stubs/seed.json; templates, groups and
 * contacts are kept as the app adds them, with ids assigned here. Sign-in only checks the stored
 * pair; an SMS is recorded and printed, never delivered; a recharge request is recorded and changes
 * no balance.
 *
 * The app posts a String through Jackson, so every body, both ways, is JSON text wrapped in a JSON
 * string. An unknown path or user is answered 404, which the app takes for a network error.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.Backend
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    public static final int PORT = 8365;

    private final Gson gson = new Gson();
    private final Path seed;
    private final HttpServer server;
    private int nextId;

    /** Accounts by user id, with the changes made through the update paths. */
    public final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    /** Templates and groups by user id; a group holds its contacts under groupDetails. */
    public final Map<Integer, List<JsonObject>> templates = new HashMap<>();
    public final Map<Integer, List<JsonObject>> groups = new HashMap<>();
    /** What was sent (with the resolved recipients), asked to recharge, and requested. */
    public final List<JsonObject> sent = new ArrayList<>();
    public final List<JsonObject> recharges = new ArrayList<>();
    public final List<JsonObject> requests = new ArrayList<>();

    public Backend(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new Backend(PORT, Paths.get(args.length > 0 ? args[0] : "stubs/seed.json"));
        System.out.println("Backend stand-in on http://localhost:" + PORT + "/");
    }

    /** Back to the seed: seeded accounts, nothing added, nothing recorded. */
    public synchronized void reset() throws IOException {
        accounts.clear();
        templates.clear();
        groups.clear();
        sent.clear();
        recharges.clear();
        requests.clear();
        nextId = 1;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            int userId = account.getAsJsonObject().get("userId").getAsInt();
            accounts.put(userId, account.getAsJsonObject());
            templates.put(userId, new ArrayList<JsonObject>());
            groups.put(userId, new ArrayList<JsonObject>());
        }
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // "/api/<name>/<argument>" splits into "", "api", name, argument.
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object reply;
        try {
            JsonElement in = body.isEmpty() ? null : JsonParser.parseString(gson.fromJson(body, String.class));
            reply = answer(exchange.getRequestMethod(), path.length > 2 ? path[2] : "",
                    path.length > 3 ? path[3] : null, in);
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] out = reply == null ? new byte[0]
                : gson.toJson(reply instanceof String ? reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply for one request: a String is sent as text, anything else as JSON; null is a 404. */
    private Object answer(String method, String name, String arg, JsonElement in) {
        switch (name) {
            case "":
                return "Register and reset passwords with the SMS service.";
            case "validate_user":
                return validate(in.getAsJsonObject());
            case "get_template":
                return user(arg) == null ? null : templates.get(user(arg));
            case "post_template":
                return addTemplate(user(arg), in.getAsJsonObject());
            case "deleteTemplate":
                return removeById(templates, "templateId", arg) ? "Template deleted" : null;
            case "get_senderids":
                return user(arg) == null ? null : senderIds(user(arg));
            case "get_contacts":
                return "POST".equals(method) ? addGroup(user(arg), in.getAsJsonObject()) : listGroups(user(arg));
            case "add_groupDetails":
                return addContacts(user(arg), in.getAsJsonArray());
            case "deleteContact":
                return removeContact(arg) ? "Contact deleted" : null;
            case "deleteGroup":
                return removeById(groups, "groupId", arg) ? "Group deleted" : null;
            case "sendSMS":
                return send(in.getAsJsonObject());
            case "buySMS":
                return record(user(arg), recharges, in, "Recharge request received");
            case "send_request":
                return record(user(arg), requests, in, "Request received");
            case "update_password":
                return update(user(arg), in.getAsJsonObject(), "password", "Password");
            case "update_Email":
                return update(user(arg), in.getAsJsonObject(), "emailId", "EmailId");
            case "update_Mobile":
                return update(user(arg), in.getAsJsonObject(), "mobileNumber", "MobileNumber");
            default:
                return null;
        }
    }

    /** The user id in a path, when it names a seeded account. */
    private Integer user(String arg) {
        Integer userId = arg == null ? null : Integer.valueOf(arg);
        return accounts.containsKey(userId) ? userId : null;
    }

    private static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", code);
        reply.addProperty("responseMessage", message);
        return reply;
    }

    private JsonObject validate(JsonObject pair) {
        for (JsonObject account : accounts.values()) {
            if (account.get("username").equals(pair.get("username"))
                    && account.get("password").equals(pair.get("password"))) {
                JsonObject reply = account.deepCopy();
                reply.remove("senderIds");
                reply.addProperty("responseCode", 0);
                reply.addProperty("responseMessage", "SUCCESS");
                return reply;
            }
        }
        return result(1, "Invalid UserName or Password");
    }

    private JsonObject addTemplate(Integer userId, JsonObject template) {
        if (userId == null) return null;
        JsonObject stored = new JsonObject();
        stored.addProperty("templateId", String.valueOf(nextId++));
        stored.add("templateName", template.get("templateName"));
        stored.add("message", template.get("message"));
        templates.get(userId).add(stored);
        JsonObject reply = stored.deepCopy();
        reply.addProperty("responseCode", 0);
        reply.addProperty("responseMessage", "Template added successfully");
        return reply;
    }

    private JsonArray senderIds(int userId) {
        JsonArray list = new JsonArray();
        int key = 1;
        for (JsonElement text : accounts.get(userId).getAsJsonArray("senderIds")) {
            JsonObject senderId = new JsonObject();
            senderId.addProperty("senderIdKey", String.valueOf(key++));
            senderId.add("senderIdText", text);
            list.add(senderId);
        }
        return list;
    }

    /** The user's groups; a group without contacts carries no groupDetails. */
    private JsonArray listGroups(Integer userId) {
        if (userId == null) return null;
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.get(userId)) {
            JsonObject copy = group.deepCopy();
            if (copy.getAsJsonArray("groupDetails").size() == 0) copy.remove("groupDetails");
            list.add(copy);
        }
        return list;
    }

    private JsonObject addGroup(Integer userId, JsonObject request) {
        if (userId == null) return null;
        String name = request.get("groupName").getAsString();
        for (JsonObject group : groups.get(userId)) {
            if (group.get("groupName").getAsString().equals(name)) return result(1, "Group already exists");
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupId", nextId++);
        group.addProperty("groupName", name);
        group.add("groupDetails", new JsonArray());
        groups.get(userId).add(group);
        JsonObject reply = result(0, "Group added successfully");
        reply.add("groupId", group.get("groupId"));
        reply.add("groupName", group.get("groupName"));
        return reply;
    }

    private JsonObject findGroup(int userId, int groupId) {
        for (JsonObject group : groups.get(userId)) {
            if (group.get("groupId").getAsInt() == groupId) return group;
        }
        return null;
    }

    /** Adds each contact to the group it names; nothing is added if any group is not the user's. */
    private JsonObject addContacts(Integer userId, JsonArray contacts) {
        if (userId == null) return null;
        for (JsonElement contact : contacts) {
            if (findGroup(userId, contact.getAsJsonObject().get("groupId").getAsInt()) == null) {
                return result(1, "Unknown group");
            }
        }
        for (JsonElement element : contacts) {
            JsonObject contact = element.getAsJsonObject();
            JsonObject detail = new JsonObject();
            detail.addProperty("groupDetailId", nextId++);
            detail.add("userName", contact.get("userName"));
            detail.add("mobileNumber", contact.get("mobileNumber"));
            findGroup(userId, contact.get("groupId").getAsInt()).getAsJsonArray("groupDetails").add(detail);
        }
        return result(0, "Contacts added successfully");
    }

    private static boolean removeById(Map<Integer, List<JsonObject>> byUser, String key, String id) {
        for (List<JsonObject> list : byUser.values()) {
            for (JsonObject item : list) {
                if (item.get(key).getAsString().equals(id)) return list.remove(item);
            }
        }
        return false;
    }

    private boolean removeContact(String id) {
        for (List<JsonObject> list : groups.values()) {
            for (JsonObject group : list) {
                JsonArray details = group.getAsJsonArray("groupDetails");
                for (JsonElement detail : details) {
                    if (detail.getAsJsonObject().get("groupDetailId").getAsString().equals(id)) {
                        return details.remove(detail);
                    }
                }
            }
        }
        return false;
    }

    /** Records the message with its recipients: the numbers given, or the contacts of the group. */
    private JsonObject send(JsonObject sms) {
        Integer userId = user(sms.get("userId").getAsString());
        if (userId == null) return null;
        JsonArray recipients = new JsonArray();
        if (sms.get("recMode").getAsInt() == 2) {
            JsonObject group = findGroup(userId, sms.get("recGroup").getAsInt());
            if (group == null) return result(1, "Unknown group");
            for (JsonElement detail : group.getAsJsonArray("groupDetails")) {
                recipients.add(detail.getAsJsonObject().get("mobileNumber"));
            }
        } else {
            for (JsonElement number : sms.getAsJsonArray("recNos")) {
                if (!number.getAsString().trim().isEmpty()) recipients.add(number.getAsString().trim());
            }
        }
        if (recipients.size() == 0) return result(1, "No recipients");
        JsonObject record = sms.deepCopy();
        record.add("recipients", recipients);
        sent.add(record);
        System.out.println("SMS from " + sms.get("senderId") + " to " + recipients
                + (sms.has("scheduleTime") ? " at " + sms.get("scheduleTime").getAsString() : "")
                + ": " + sms.get("message").getAsString());
        return result(0, "INSERTEDSUCCESSFULLY");
    }

    private static JsonObject record(Integer userId, List<JsonObject> into, JsonElement request, String message) {
        if (userId == null) return null;
        into.add(request.getAsJsonObject());
        return result(0, message);
    }

    /** Changes one account field when the request's old value matches the stored one. */
    private JsonObject update(Integer userId, JsonObject change, String field, String suffix) {
        if (userId == null) return null;
        JsonObject account = accounts.get(userId);
        if (!account.get(field).equals(change.get("old" + suffix))) {
            return result(1, "Old " + suffix + " does not match");
        }
        account.add(field, change.get("new" + suffix));
        return result(0, suffix + " updated");
    }
}

/*
 * Stand-in for the app's API server (StringConstants.BASE_API), which can't be had here. A small
 * HTTP server on 127.0.0.1 that does the work of the four calls in NetworkInterface and keeps its
 * users, tokens, incidents and photos in memory. Every answer carries "success".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** One reported incident. */
    public static class Incident {
        public final String id;
        public final String user;
        public final String lat;
        public final String lon;
        public final Date date = new Date();
        public byte[] photo;

        Incident(String id, String user, String lat, String lon) {
            this.id = id;
            this.user = user;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private final Map<String, String> passwords;
    private final Map<String, String> tokens = new HashMap<>();
    // In the order they were reported.
    private final Map<String, Incident> incidents = new LinkedHashMap<>();
    private final HttpServer server;

    /** users: user name to password. */
    public ApiServer(Map<String, String> users) throws IOException {
        passwords = new HashMap<>(users);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("login.php", this::login);
        serve("reportIncident.json", this::report);
        serve("incidentPhoto.php", this::photo);
        serve("incidentHistory.php", this::history);
        server.start();
    }

    /** The base address, as StringConstants.BASE_API takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Incident incident(String id) {
        return incidents.get(id);
    }

    synchronized JSONObject login(JSONObject request) throws JSONException {
        String user = request.optString("userName");
        String password = passwords.get(user);
        if (password == null || !password.equals(request.optString("passwd"))) {
            return failure("Wrong user name or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return success().put("token", token);
    }

    synchronized JSONObject report(JSONObject request) throws JSONException {
        String user = tokens.get(request.optString("token"));
        if (user == null) {
            return failure("Not logged in");
        }
        Incident incident = new Incident(Integer.toString(incidents.size() + 1), user,
                request.optString("Lat"), request.optString("Lon"));
        incidents.put(incident.id, incident);
        return success().put("incidentId", incident.id);
    }

    synchronized JSONObject photo(JSONObject request) throws JSONException {
        String user = tokens.get(request.optString("token"));
        Incident incident = incidents.get(request.optString("incidentId"));
        if (user == null || incident == null || !incident.user.equals(user)) {
            return failure("No such incident");
        }
        try {
            incident.photo = Base64.getMimeDecoder().decode(request.optString("Base64Image"));
        } catch (IllegalArgumentException e) {
            return failure("Not Base64");
        }
        return success();
    }

    synchronized JSONObject history(JSONObject request) throws JSONException {
        String user = tokens.get(request.optString("token"));
        if (user == null) {
            return failure("Not logged in");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        JSONArray array = new JSONArray();
        for (Incident incident : incidents.values()) {
            if (incident.user.equals(user)) {
                array.put(new JSONObject()
                        .put("incidentId", incident.id)
                        .put("date", format.format(incident.date))
                        .put("address", incident.lat + ", " + incident.lon));
            }
        }
        return success().put("incidents", array);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private interface Call {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private void serve(String name, Call call) {
        server.createContext("/jsapi/3.0/" + name, exchange -> {
            try {
                answer(exchange, call.answer(read(exchange)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
